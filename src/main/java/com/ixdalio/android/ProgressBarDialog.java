/*
 * Builds a dialog holding only a ProgressBar, with no title and a transparent window. The back key
 * cancels it but a touch outside does not, and a cancel is passed on only when the context is a
 * DoubleSideMenuActivity.
 */
package com.ixdalio.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner shown while a task runs; cancelling it (back key) asks the activity to
 * cancel the task.
 */
public class ProgressBarDialog extends Dialog {

	public ProgressBarDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// For any other context, a cancel only dismisses the dialog.
				if (context instanceof DoubleSideMenuActivity) {
					((DoubleSideMenuActivity) context).onCancelProgressDialog();
				}
			}
		});
	}
}
