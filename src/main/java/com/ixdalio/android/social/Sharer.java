/*
 * Shares a link or text either through a chooser dialog of installed apps or straight to one
 * SocialNetwork target. share() with a null network builds a list of every activity that accepts a
 * plain-text ACTION_SEND intent and sends to whichever row is tapped. With a network given, it
 * tries these in order: the dedicated Facebook and SMS helpers, an explicit send intent to the
 * network's component when isInstalled reports it present, and finally the network's web share URL
 * opened with ACTION_VIEW. When a network has no web URL, share calls itself with a null network
 * so the chooser is shown instead. Wherever EXTRA_TEXT is filled, it gets the text argument when
 * that is non-empty and the url otherwise.
 */
package com.ixdalio.android.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdalio.android.R;
import com.ixdalio.android.util.ViewUtil;

import java.util.List;

public class Sharer {

	private static final boolean LOG = false;
	
	/**
	 * Holds the app list of the most recently built chooser; the item click listener reads this
	 * field rather than a local, so rows are resolved against whichever list share() built last.
	 */
	private AppAdapter adapter = null;

	/**
	 * True only for PINTEREST, FACEBOOK, LINKEDIN, XING and QZONE; the single bar evaluates every
	 * comparison but gives the same result as a logical or.
	 */
	public boolean forceShareApp(SocialNetwork network) {
		return network == SocialNetwork.PINTEREST | network == SocialNetwork.FACEBOOK | network == SocialNetwork.LINKEDIN | network == SocialNetwork.XING | network == SocialNetwork.QZONE;
	}
	
	public void share(final Activity activity, SocialNetwork network, final String url, final String text, final String subject, final String facebookAppId) {
		final Dialog dialog = new Dialog(activity);
		// A null or empty subject falls back to the default title resource; the dialog is created
		// for every call but is shown only in the chooser branch.
		if (subject != null && !subject.equals("")) {
			dialog.setTitle(subject);
		} else {
			dialog.setTitle(R.string.share_list_dialog_title);
		}

		if (network == null) {
			ListView list = new ListView(activity);
			AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
					// Positions follow the order returned by queryIntentActivities, since the
					// adapter keeps that list unchanged.
					ResolveInfo app = (ResolveInfo) adapter.getItem(pos);
					ActivityInfo activityInfo = app.activityInfo;

					// Any activity class containing this prefix is routed to shareUrlViaFacebook,
					// which sends only the url and drops the text and subject.
					if (app.activityInfo.name.indexOf("com.facebook.") != -1) {
						shareUrlViaFacebook(activity, url, facebookAppId);

					} else if (app.activityInfo.name.indexOf("com.android.mms.") != -1) {
						// The messaging target gets no subject extra, unlike the generic branch
						// below.
						ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
						Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
						intent.setType("text/plain");
						// With text "" and url "u", the extra becomes "u"; with text "hi" it
						// becomes "hi" and the url is not sent.
						intent.putExtra(android.content.Intent.EXTRA_TEXT, (text != null && text.length() > 0) ? text : url);
						intent.setComponent(name);
						parent.getContext().startActivity(intent);

					} else {
						ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
						Intent in = new Intent(android.content.Intent.ACTION_SEND, null);
						in.setType("text/plain");
						// Only null skips the subject; an empty string is still attached as an
						// extra.
						if (subject != null) {
							in.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
						}
						in.putExtra(android.content.Intent.EXTRA_TEXT, (text != null && text.length() > 0) ? text : url);
						in.setComponent(name);
						parent.getContext().startActivity(in);
					}
					// Runs after every branch, so the chooser closes once the chosen app has been
					// launched.
					dialog.dismiss();
				}
			};
			list.setOnItemClickListener(itemListener);

			// The query uses the same action and type as the intents sent on click, so each listed
			// row can accept what it is sent.
			Intent share = new Intent(android.content.Intent.ACTION_SEND, null);
			share.setType("text/plain");
			PackageManager pm = activity.getPackageManager();
			List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);

			adapter = new AppAdapter(activity, resInfo);
			list.setAdapter(adapter);

			dialog.setContentView(list);
			dialog.show();

		} else {
			if (network == SocialNetwork.FACEBOOK) {
				shareUrlViaFacebook(activity, url, facebookAppId);
			} else if (network == SocialNetwork.SMS) {
				shareTextViaSMS(activity, (text != null && text.length() > 0) ? text : url);

			} else if (network.isInstalled(activity)) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				if (subject != null) {
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				}
				intent.putExtra(android.content.Intent.EXTRA_TEXT, (text != null && text.length() > 0) ? text : url);
				intent.setComponent(network.getComponentName());
				activity.startActivity(intent);

			} else {
				String shareUrl = network.getShareUrl(url, subject, text, null, facebookAppId);
				// For a network with no web URL, such as WHATSAPP when it is not installed, the
				// call falls back to the chooser; the recursion ends because the null-network
				// branch does not recurse.
				if (shareUrl == null) {
					share(activity, null, url, text, subject, facebookAppId);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
					activity.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Prefers the explicit SMS component when a matching package handles plain-text sends;
	 * otherwise opens an sms: URI and passes the text in the sms_body extra.
	 */
	public void shareTextViaSMS(Context context, String text) {
		if (SocialNetwork.SMS.isInstalled(context)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			intent.setComponent(SocialNetwork.SMS.getComponentName());
			context.startActivity(intent);

		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
			intent.putExtra("sms_body", text);
			context.startActivity(intent);
		}
	}

	/**
	 * Sends only the url. When the app is missing, FACEBOOK's getShareUrl always returns a string,
	 * so Uri.parse never receives null here.
	 */
	public void shareUrlViaFacebook(Context context, String url, String facebookAppId) {

		Intent intent;

		if (SocialNetwork.FACEBOOK.isInstalled(context)) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, url);
			intent.setComponent(SocialNetwork.FACEBOOK.getComponentName());

		} else {
			String shareUrl = SocialNetwork.FACEBOOK.getShareUrl(url, null, null, null, facebookAppId);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
		}

		context.startActivity(intent);
	}

	/**
	 * Exposes the ResolveInfo list to the ListView; getItem returns the entry at the position, and
	 * the item id equals the position.
	 */
	private static class AppAdapter extends BaseAdapter {
		private List<ResolveInfo> apps;

		public AppAdapter(Context context, List<ResolveInfo> apps) {
			this.apps = apps;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row;
			ImageView image;
			TextView label;

			// New rows are built in code as a RelativeLayout with the icon added first and the
			// label second; the recycled branch below depends on that child order.
			if (convertView == null) {
				final int dimensionIcon = parent.getResources().getDimensionPixelSize(R.dimen.share_list_icon_width);
				final int dimensionPadding = parent.getResources().getDimensionPixelSize(R.dimen.share_list_padding);

				RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
				row = relativeLayout;

				row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				row.setPadding(dimensionPadding, dimensionPadding, dimensionPadding, dimensionPadding);

				// The generated id gives the label's layout rules an anchor on the icon.
				int imageId = ViewUtil.generateViewId();

				image = new ImageView(parent.getContext());
				image.setId(imageId);
				image.setLayoutParams(new RelativeLayout.LayoutParams(dimensionIcon, dimensionIcon));
				relativeLayout.addView(image);

				label = new TextView(parent.getContext());

				RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Sitting right of the icon with top and bottom aligned gives the label the icon's
				// height, so CENTER_VERTICAL centres the text against it.
				labelLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageId);
				labelLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageId);
				labelLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageId);
				labelLayoutParams.leftMargin = dimensionPadding;
				label.setLayoutParams(labelLayoutParams);

				// Set TextSize with pixels, default is scale independent pixels
				// (scale*px)
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getResources().getDimension(R.dimen.share_list_text));
				label.setGravity(Gravity.CENTER_VERTICAL);
				relativeLayout.addView(label);

			} else {
				row = convertView;
				RelativeLayout relativeLayout = (RelativeLayout) row;
				// Indexes 0 and 1 follow the addView order used when the row was created.
				image = (ImageView) relativeLayout.getChildAt(0);
				label = (TextView) relativeLayout.getChildAt(1);
			}

			PackageManager pm = parent.getContext().getPackageManager();
			ResolveInfo app = (ResolveInfo) getItem(position);
			String packageName = app.activityInfo.applicationInfo.packageName;
			String className = app.activityInfo.name;
			// Label and icon are loaded from the package manager on every bind, including for
			// recycled rows.
			label.setText(app.loadLabel(pm));
			image.setImageDrawable(app.loadIcon(pm));
			return (row);
		}

		@Override
		public int getCount() {
			return (apps.size());
		}

		@Override
		public Object getItem(int position) {
			return (apps.get(position));
		}

		@Override
		public long getItemId(int position) {
			return (position);
		}
	}

}
