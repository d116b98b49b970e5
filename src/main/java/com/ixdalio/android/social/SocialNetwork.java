/*
 * Lists the share targets, each carrying a lowercase name, and maps each one to an explicit send
 * component and, for some, a web share URL that Sharer uses. getComponentName drives isInstalled:
 * a target with no component is never installed, and any other is installed when some plain-text
 * ACTION_SEND handler belongs to its package. getShareUrl builds a web link for the few targets
 * that have one and returns null otherwise, which Sharer treats as the cue to show its chooser.
 */
package com.ixdalio.android.social;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public enum SocialNetwork {

	FACEBOOK("facebook"),
	
	WHATSAPP("whatsapp"),
	
	TWITTER("twitter"),
	
	PINTEREST("pinterest"),
	
	VK("vk"),
	
	INSTAGRAM("instagram"),
	
	REDDIT("reddit"),
	
	VIBER("viber"),
	
	TELEGRAM("telegram"),
	
	STEEM("steem"),
	
	TUMBLR("tumblr"),
	
	LINKEDIN("linkedin"),
	
	MESSENGER("messenger"),
	
	SNAPCHAT("snapchat"),
	
	WECHAT("wechat"),
	
	XING("xing"),
	
	YOUTUBE("youtube"),
	
	ESTEEM("esteem"),
	
	STEEMIT("steemit"),
	
	STEEMER("steemer"),

	ODNOKLASSNIKI ("odnoklassniki"),
	
	QZONE ("qzone"),
	
	LINE ("line"),

	SMS ("sms"),

	EMAIL ("email"),

	GMAIL ("gmail"),

	DISCORD ("discord");

	/**
	 * Set once by the constructor and returned unchanged by getName.
	 */
	private String name;

	private SocialNetwork(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Matches on package name only, so a handler from the right package with a different activity
	 * class still counts as installed.
	 */
	public boolean isInstalled(Context context) {
		if (getComponentName() == null) return false;
		Intent intent = new Intent(android.content.Intent.ACTION_SEND)
				.setType("text/plain");
		List<ResolveInfo> availableAppsToShare = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		// An empty query result falls through to false, the same as finding no matching package.
		if (!availableAppsToShare.isEmpty()) {
			for (ResolveInfo resolveInfo : availableAppsToShare) {
				if (getComponentName().getPackageName().equals(
						resolveInfo.activityInfo.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds a new ComponentName on each call. TWITTER, REDDIT, VIBER, STEEM, YOUTUBE, ESTEEM and
	 * STEEMIT return null, which makes isInstalled false for them.
	 */
	public ComponentName getComponentName() {
		switch (this) {
		case FACEBOOK:
			return new ComponentName("com.facebook.katana",
					"com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
		case WHATSAPP:
			return new ComponentName("com.whatsapp",
					"com.whatsapp.ContactPicker");
		case TWITTER:
			return null;
		case PINTEREST:
			return new ComponentName("com.pinterest",
					"com.pinterest.activity.create.PinItActivity");
		case VK:
			return new ComponentName("com.vkontakte.android",
					"com.vkontakte.android.SendActivity");
		case INSTAGRAM:
			return new ComponentName("com.instagram.android",
					"com.instagram.direct.share.handler.DirectShareHandlerActivity");
		case REDDIT:
			return null;
		case VIBER:
			return null;
		case TELEGRAM:
			return new ComponentName("org.telegram.messenger",
					"org.telegram.ui.LaunchActivity");
		case STEEM:
			return null;
		case TUMBLR:
			return new ComponentName("com.tumblr",
					"com.tumblr.creation.receiver.ShareActivity");
		case LINKEDIN:
			return new ComponentName("com.linkedin.android",
					"com.linkedin.android.l2m.deeplink.DeepLinkHelperActivity");
		case MESSENGER:
			return new ComponentName("com.facebook.orca",
					"com.facebook.messenger.intents.ShareIntentHandler");
		case SNAPCHAT:
			return new ComponentName("com.snapchat.android",
					"com.snapchat.android.LandingPageActivity");
		case WECHAT:
			return new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareImgUI");
		case XING:
			return new ComponentName("com.xing.android",
					"com.xing.android.share.presentation.ui.activity.GlobalShareActivity");
		case YOUTUBE:
			return null;
		case ESTEEM:
			return null;
		case STEEMIT:
			return null;
		case STEEMER:
			return new ComponentName("com.steemapp.lokisveil.steemapp",
					"com.steemapp.lokisveil.steemapp.MainActivity");
		case ODNOKLASSNIKI:
			return new ComponentName("ru.ok.android",
					"ru.ok.android.ui.activity.ChooseShareActivity");
		case QZONE:
			return new ComponentName("com.qzone",
					"com.qzonex.module.operation.ui.QZonePublishMoodActivity");
		case LINE:
			return new ComponentName("jp.naver.line.android",
					"jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
		case SMS:
			return new ComponentName("com.android.mms",
					"com.android.mms.ui.ComposeMessageActivity");
		case EMAIL:
			return new ComponentName("com.android.email",
					"com.android.email.activity.MessageCompose");
		case GMAIL:
			return new ComponentName("com.google.android.gm",
					"com.google.android.gm.ComposeActivityGmail");
		case DISCORD:
			return new ComponentName("com.discord",
					"com.discord.app.AppActivity$IncomingShare");
		}
		// Every constant has a case above; Java still requires a return after a switch on an enum.
		return null;
	}

	/**
	 * Arguments are appended to the query as given, without URL encoding; parameters that do not
	 * apply to a target are ignored.
	 */
	public String getShareUrl(String url, String title, String message,
			String via, String facebookAppId) {
		switch (this) {
		case FACEBOOK:
		case MESSENGER:
						// MESSENGER shares this logic. A non-empty app id selects the share-dialog
						// endpoint with app_id, display=popup and href parameters; a null or empty
						// id selects the sharer endpoint with a u parameter.
						if (facebookAppId != null && !"".equals(facebookAppId)) {
							// using the Share Dialog
							return "https://www.facebook.com/dialog/share?app_id="
									+ facebookAppId
									+ "&display=popup&href=" + url;
						} else {
							// Using the Sharer
							return "https://www.facebook.com/sharer/sharer.php?u=" + url;
						}
		case WHATSAPP:
			return null;
		case TWITTER:
			// With message "hi" and a null via, the result is the tweet intent with
			// url=<url>&text=hi; the via parameter is added only when via is non-empty.
			String shareUrl = "https://twitter.com/intent/tweet?url=" + url;
			if (message != null && message.length() > 0) {
				shareUrl += "&text=" + message;
			}
			if (via != null && via.length() > 0) {
				shareUrl += "&via=" + via; 
			}
			return shareUrl;
		case PINTEREST:
			// A non-empty message is added as the description parameter.
			shareUrl = "https://pinterest.com/pin/create/button/?url=" + url;
			if (message != null && message.length() > 0) {
				shareUrl += "&description=" + message;
			}
			return shareUrl;
		case VK:
			return null;
		case INSTAGRAM:
			return null;
		case REDDIT:
			return "https://www.reddit.com/submit?url=" + url;
		case VIBER:
			return null;
		case TELEGRAM:
			return null;
		case STEEM:
			return null;
		case TUMBLR:
			// A non-empty title is added as data-title and a non-empty message as data-caption, in
			// that order.
			shareUrl = "https://www.tumblr.com/share?data-content=" + url;
			if (title != null && title.length() > 0) {
				shareUrl += "&data-title=" + title;
			}
			if (message != null && message.length() > 0) {
				shareUrl += "&data-caption=" + message;
			}
			return shareUrl;
		case LINKEDIN:
			return null;
		case SNAPCHAT:
			return null;
		case WECHAT:
			return null;
		case XING:
			return null;
		case YOUTUBE:
			return null;
		case ESTEEM:
			return null;
		case STEEMIT:
			return null;
		case STEEMER:
			return null;
		case ODNOKLASSNIKI:
			return null;
		case QZONE:
			return null;
		case LINE:
			return null;
		case SMS:
			// The message fills the body parameter; Sharer.share handles SMS through
			// shareTextViaSMS before it reaches this method.
			return "sms:?body=" + message; // using android.intent.action.VIEW
		case EMAIL:
		case GMAIL:
			return null;
		case DISCORD:
			return null;
		}
		return null;
	}
}
