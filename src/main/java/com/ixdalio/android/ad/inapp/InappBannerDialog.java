/*
 * Builds the no-ads purchase dialog, which shows the one-time and yearly subscription prices from
 * Billing and starts a purchase for whichever button is tapped. All setup happens in the
 * constructor. It shows the dialog at once when both prices exist and dismisses it otherwise, and
 * each button launches the purchase for its SKU and then dismisses.
 */
package com.ixdalio.android.ad.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.billing.Billing;

public class InappBannerDialog extends Dialog {
	/**
	 * These fields are static, so every new dialog overwrites them for the whole process. They
	 * hold the prices of the most recently built dialog, and either may be null.
	 */
	public static String purchasePrice;
	public static String subscriptionPrice;

    private String inapp_noads;
    private String subs_noads;

	private Billing billing;

	private Activity activity;

	public InappBannerDialog(Activity activity, Billing billing, String inapp_noads, String subs_noads) {
		super(activity);
		this.activity = activity;
		this.billing = billing;
		this.inapp_noads = inapp_noads;
		this.subs_noads = subs_noads;

		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "InappBannerDialog: activity: " + activity +
					" billing: " + billing + " skus: " + inapp_noads + " " + subs_noads);
		}

		setCancelable(true);

		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogLayout = inflater.inflate(R.layout.dialog_purchase, null, false);


		purchasePrice = getPrice(activity, inapp_noads);
		subscriptionPrice = getPrice(activity, subs_noads);
		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "InappBannerDialog.getPrice purchasePrice" + purchasePrice + " subscriptionPrice" + subscriptionPrice);
		}
		// If either price is missing, the dialog is dismissed before it is ever shown, so nothing
		// appears.
		if(purchasePrice == null || subscriptionPrice == null) {
			if (AdFactory.LOG) {
				Log.e("IDMOBILE", "InappBannerDialog.new: prices are not set, dismissing");
			}
			dismiss();
		}else {
			((TextView) dialogLayout.findViewById(R.id.cost1)).setText(
					activity.getString(R.string.purchase_price_s, purchasePrice));

			((TextView) dialogLayout.findViewById(R.id.cost2)).setText(
					activity.getString(R.string.purchase_price_s_per_year, subscriptionPrice));

			final Button oneYearButton = (Button) dialogLayout.findViewById(R.id.button_oneyear);
			final Button subscribeButton = (Button) dialogLayout.findViewById(R.id.button_subscribe);

			oneYearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					launchPurchaseFlow(inapp_noads);
					dismiss();
				}
			});

			subscribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					launchPurchaseFlow(subs_noads);
					dismiss();
				}
			});
			// Android requires window features to be requested before content is set, so this
			// order must stay.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(dialogLayout);
			create();
			show();
		}

	}

	private void launchPurchaseFlow(String sku) {
		if (AdFactory.LOG) {
			Log.d("IDMOBILE", "InappBannerDialog.launchPurchaseFlow: sku=" + sku + " billing=" + billing);
		}
		// Without billing the tap does nothing except the dismiss that follows.
		if(billing == null) { return; }
		billing.purchase(activity, sku);
	}

	/**
	 * The activity argument is not used: the price comes from billing alone, and is null when
	 * billing is absent.
	 */
	public String getPrice(Activity activity, String  iabPurchaseType) {
		if (billing != null) {
			return billing.getPrice(iabPurchaseType);
		}
		return null;
	}
}
