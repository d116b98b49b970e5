// Stand-in for the Google User Messaging Platform SDK (written from its callers in this project, not from the SDK).
// Parameters of a consent update request; the stand-in has none.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {}

    public static class Builder {

        public Builder() {}

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
