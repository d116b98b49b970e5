// Stand-in for the Mobizco push-messaging SDK (written from its one caller in this project).
// init does nothing: no registration, no messages.
package com.ixdalio.android;

import android.content.Context;

public final class Mobizco {

    private Mobizco() {}

    public static void init(Context context, String senderId) {}
}
