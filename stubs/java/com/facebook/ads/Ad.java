// Stand-in for the Facebook Audience Network SDK (written from its callers in this project, not from the SDK).
// Any Audience Network ad; listeners receive the ad an event belongs to.
package com.facebook.ads;

public interface Ad {
}
