package com.ixdalio.testing;

import com.ixdalio.android.TaskListener;
import com.ixdalio.android.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.StubServer;

/**
 * Records how a task or load ended, for the tests.
 */
public final class Outcome extends TaskListener {

    public boolean ended;
    public boolean failed;
    public Object result;
    public Object error;

    /**
     * A success leaves failed false and error null.
     */
    @Override
    public void onSucceed(Object result) {
        this.result = result;
        ended = true;
    }

    @Override
    public void onFailed(Object error) {
        // Failed and error are set before ended, which await waits on.
        this.error = error;
        failed = true;
        ended = true;
    }

    /** Waits until the task has told its end. */
    public Outcome await() {
        // Both callbacks set ended, so this returns after either; check failed.
        AppDriver.waitFor(() -> ended);
        return this;
    }

    /** The stand-in server's answer to the app's last request of that weather command, asked again. */
    public static JSONObject answerTo(StubServer server, String cmd) throws JSONException {
        // The last matching request wins. The trailing & keeps cmd=ab from matching cmd=abc, and a
        // cmd at the very end of a URL is not found.
        String url = null;
        for (String request : server.requests()) {
            if (request.contains("cmd=" + cmd + "&")) {
                url = request;
            }
        }
        return new JSONObject(NetworkUtil.makeHttpRequest(url));
    }
}
