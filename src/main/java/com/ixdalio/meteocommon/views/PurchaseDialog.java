/*
 * A dialog offering a one-time purchase and a subscription, showing the prices and trial duration
 * it reads from the hosting BaseActivity. Each purchase button starts the activity's purchase flow
 * for its product id, then calls close on the activity and dismisses the dialog. The cancel and
 * dismiss overrides call activity.close before the default behaviour, so every way out of the
 * dialog goes through close. When either price is null the constructor dismisses at once and never
 * sets a content view.
 */
package com.ixdalio.meteocommon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixdalio.meteocommon.BaseActivity;
import com.ixdalio.meteocommon.R;

public class PurchaseDialog extends Dialog {

    private BaseActivity activity;

    public PurchaseDialog(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        String yearPrice = activity.getPrice("otadsfree");
        String subscriptionPrice = activity.getPrice("subadsfree");
        String subscriptionTrialDuration = activity.getTrialDuration("subadsfree");

        // The early return leaves the dialog without content; dismiss still calls activity.close
        // through the override.
        if (yearPrice == null || subscriptionPrice == null) {
            dismiss();
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_purchase, null, false);

        TextView cost1 = ((TextView) view.findViewById(R.id.cost1));
        cost1.setText(activity.getString(R.string.purchase_price_s, yearPrice));

        TextView cost2 = ((TextView) view.findViewById(R.id.cost2));
        cost2.setText(activity.getString(R.string.purchase_price_s_per_year, subscriptionPrice));

        // Without a trial duration, the trial text says there is no trial instead of being hidden.
        if (subscriptionTrialDuration == null) {
            ((TextView) view.findViewById(R.id.trial)).setText(activity.getString(R.string.purchase_no_trial));
        } else {
            view.findViewById(R.id.trial).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.trial)).setText(activity.getString(R.string.purchase_trial, subscriptionTrialDuration));
        }

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel goes through the override below, so it also closes the activity.
                cancel();
            }
        });

        view.findViewById(R.id.button_oneyear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity closes before the dialog is dismissed, and the dismiss override
                // calls close a second time.
                PurchaseDialog.this.activity.launchPurchaseFlow("otadsfree");
                PurchaseDialog.this.activity.close();
                dismiss();
            }
        });

        view.findViewById(R.id.button_subscribe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseDialog.this.activity.launchPurchaseFlow("subadsfree");
                PurchaseDialog.this.activity.close();
                dismiss();
            }
        });

        // Requested before setContentView, which the window needs to accept the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);

    }

    @Override
    public void cancel() {
        activity.close();
        super.cancel();
    }

    @Override
    public void dismiss() {
        activity.close();
        super.dismiss();
    }
}
