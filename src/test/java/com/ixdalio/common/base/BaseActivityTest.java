package com.ixdalio.common.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The alerts, messages and loading dialog of the plain base activity. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static BaseActivity start() {
        // setup() runs create, start and resume, so the activity is visible and able to show
        // dialogs.
        return Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private static void idle() {
        // Runs what is queued on the main looper, so dialog work handed to the main thread has
        // happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows an alert on a fresh activity, checks it is up and closes it with OK. */
    private static void assertAlertShowsAndClose() {
        start().showAlert("Titel", "Text");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** An alert asked for before the activity is created does not silence later alerts. */
    @Test
    public void alertBeforeCreateLeavesLaterAlertsShown() {
        // get() without setup() gives an activity that was never created.
        Robolectric.buildActivity(BaseActivity.class).get().showAlert("Titel", "Text");
        assertAlertShowsAndClose();
    }

    /** An alert whose activity finishes before it shows stays away, and later alerts still show. */
    @Test
    public void alertOfFinishedActivityIsNotShown() {
        BaseActivity activity = start();
        activity.showAlert("Titel", "Text");
        activity.finish();
        idle();
        // The alert of the finished activity must not have shown at all, not even briefly.
        assertNull(ShadowDialog.getLatestDialog());
        assertAlertShowsAndClose();
    }

    /** A message with a title asked for from a worker thread shows on the screen. */
    @Test
    public void messageFromWorkerThreadShows() throws InterruptedException {
        BaseActivity activity = start();
        // join() only waits for the worker; the dialog is looked for after idle() has run the main
        // looper.
        Thread worker = new Thread(() -> activity.showMessageAndFinish("Titel", "Text"));
        worker.start();
        worker.join();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    /** Loading shown twice is gone after one removeLoading. */
    @Test
    public void loadingShownTwiceIsRemovedOnce() {
        BaseActivity activity = start();
        activity.showLoading();
        activity.showLoading();
        idle();
        activity.removeLoading();
        idle();
        // Every dialog shown in the test must be closed, so a second loading dialog left open
        // fails here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
