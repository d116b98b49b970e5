/*
 * Static helpers for an Android app: device and install identity, version lookup, store links,
 * locale switching, emulator detection, sharing through chosen activities, and manifest
 * inspection. Store-related methods share the int store constants near the end of the class, which
 * getRateUrl, getDeveloperPageUrl, getAppIntent, getStoreStringResId and getStoreName each switch
 * on. The device-id path runs from getAndroidId through getAndroidDeviceIdFromAndroidId into
 * isIdmobileDevice, which compares the result with the fixed list from getTestDeviceIds. The class
 * keeps no mutable state of its own apart from the shared DATE_HOUR_FORMAT instance.
 */
package com.ixdalio.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.ixdalio.android.R;
import com.ixdalio.android.analytics.Analytics;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppUtil {

    /**
     * Reads the Settings.Secure ANDROID_ID of the current device through the context's content
     * resolver; every other identity helper here builds on this value.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Passes the ANDROID_ID through MdUtil.md5 and upper-cases it with Locale.US, so the casing
     * does not depend on the device language; isIdmobileDevice needs exactly this form because its
     * comparison is case-sensitive.
     */
    public static String getAndroidDeviceIdFromAndroidId(Context context) {
        return MdUtil.md5(getAndroidId(context)).toUpperCase(Locale.US);
    }

    /**
     * @param context
     * @return version code, "-" if no package info, or "" if the package is not found (no exception)
     */
    public static final String getVersionCode(Context context) {
        // Three outcomes let callers tell cases apart: the numeric code as text, "-" when the
        // package manager gives no info, and "" when the own package name cannot be resolved.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                return String.valueOf(packageInfo.versionCode);
            } else {
                return "-";
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @param context
     * @return versionName, or "" if the package is not found
     */
    public static final String getVersionName(Context context) {
        // Unlike getVersionCode there is no null check on the PackageInfo, and a missing package
        // yields "" after printing the stack trace.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a browsable VIEW intent for any URL; setFlags replaces all flags with NEW_TASK, which
     * lets callers start it from a non-activity context.
     */
    public static Intent getUrlIntent(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getAppIntent(int store, String packageName, String source) {
        String url = getRateUrl(store) + packageName + "&utm_source=" + source;
        // For SAMSUNG_STORE the intent gets CLEAR_TOP as well as NEW_TASK and no BROWSABLE
        // category; all other stores go through getUrlIntent.
        if (store == SAMSUNG_STORE) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            return intent;
        } else {
            return getUrlIntent(url);
        }
    }

    /**
     * Same as the overload above but without the utm_source parameter, so the URL is just the
     * store prefix followed by the package name.
     */
    public static Intent getAppIntent(int store, String packageName) {
        String url = getRateUrl(store) + packageName;
        if (store == SAMSUNG_STORE) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            return intent;
        } else {
            return getUrlIntent(url);
        }
    }

    /**
     * Each prefix ends just before the package name, so callers concatenate the package directly;
     * IDMOBILE_STORE and any unknown store both get the same https Play web URL, the unknown case
     * also logging an error.
     */
    public static String getRateUrl(int store) {
        switch (store) {
            case GOOGLE_STORE: return "market://details?id=";
            case AMAZON_STORE: return "amzn://apps/android?p=";
            case SAMSUNG_STORE: return "http://www.samsungapps.com/appquery/appDetail.as?appId=";
            case XIAOMI_STORE: return "xiaomi://details?id=";
            case HUAWEI_STORE: return "appmarket://details?id=";
            case IDMOBILE_STORE: return "https://play.google.com/store/apps/details?id=";
            default: Log.e("IDMOBILE", "AppUtil.getRateUrl: unknown store " + store);
                return "https://play.google.com/store/apps/details?id=";
        }
    }

    /**
     * Returns null for HUAWEI_STORE, for XIAOMI_STORE (which falls to default) and for unknown
     * stores, so callers must check for null before building an intent.
     */
    public static String getDeveloperPageUrl(int store) {
        switch (store) {
            case GOOGLE_STORE:
                return "https://play.google.com/store/apps/developer?id=ID+Mobile+SA";
            case AMAZON_STORE:
                return "http://www.amazon.com/s/ref=bl_sr_mobile-apps?_encoding=UTF8&field-brandtextbin=ID%20Mobile%20SA&node=2350149011";
            case SAMSUNG_STORE:
                return "samsungapps://SellerDetail/cff0m1zaek";
            case HUAWEI_STORE:
                return null;
            case IDMOBILE_STORE:
                return "http://idmobile.ch/";
            default:
                Log.e("IDMOBILE", "AppUtil.getDevelopperPageUrl: unknown store " + store);
                return null;
        }
    }
    
    /**
     * checkCallingOrSelfPermission also reports on the calling process during an IPC, so inside a
     * binder call the answer reflects the caller and not just this app; it checks the grant, not
     * the manifest declaration.
     */
    public static boolean hasPermission(Context context, String permission) {
        return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Applies the locale to the application context first, then to the given one; the recursion
     * stops once getApplicationContext returns the context itself or null.
     */
    public static void setLocale(Context context, String locale) {
        if (context.getApplicationContext() != null && context.getApplicationContext() != context) {
            setLocale(context.getApplicationContext(), locale);
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        // "de_DE" names language and country; new Locale("de_DE") would be an unknown language.
        Locale lc = Locale.forLanguageTag(locale.replace('_', '-'));
        // Locale.setDefault changes the default for the whole process, so formatting elsewhere
        // (not only resources) follows the new locale; a tag with no underscore such as "fr"
        // passes through unchanged.
        Locale.setDefault(lc);
        config.locale = lc;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the ro.serialno system property through reflection on the hidden SystemProperties
     * class; get is static, so the receiver passed to invoke is ignored.
     */
    public static String getSerial() {
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            // Any reflection failure is logged and the method returns null, so callers must handle
            // a null serial.
            Log.e("IDMOBILE", "AppUtil.getSerial: ClassNotFoundException reading serial", e);
        }
        return serial;
    }
    
    /**
     * A new array is built on each call, so a caller may modify the returned array without
     * affecting later calls.
     */
    public static String[] getTestDeviceIds() {
        return new String[] {
                "87E5039A9FE6C817D7EC798F1172DE9D",
                "AB413EC15D3B5D34A14B6E10A986FEE3",
                "A10216D93B033C23A41E3D5792771860",
                "D2EC12370316B2F954443651B74435A9",
                "B302AC492381CFAEC1D8C1255A96CB5D",
                "F04EF20272BB2893D4B058E36276AEE5",
                "1049B17A6D8F60E73E2429D970538D2E",
                "C7AC1D8555E417346332FBA44DFD8280",
                "6E741685E004C73FF57C7BEB3684D88F",
                "EC576E2D598330CA6D8971AED2C36489",
                "A3B88BE8B5B1463A73CBE2B76E964588",
                "33F735C34DEE39721F43934045DB26AE",
                "71EBA24F83BB1C233B5DE10982B6543C",
                "AB7C4BE5CD6772E33636FA6ECEBBA988", // samsung tab S2
                "44AFFEC48A8E67C202C513F1F98C12CF",
                "6935ADEBE4786C22A8D8BF8B1E3AFA5E",
                "3F1E35456A3DCCE8754AA361F6680678",
                "204EB57C5160DE6887ADFC40A76E610C",
                "2D8825A3237233292B69F94FF71E8041",
                "0C99F8A3BE8F4B34DBA339AD0BED9F36",
                "3C80A0361A93D4B8185521E992034A27",
                "40CEB117BFF6BA1F926594EE59169106",
                "CBBA267E16BCD75770D46FE3E40AF398",
                "397DF32244BF05BFAAD3558C0C1E0525",
                "CEED9A2F08399AEE3A0CD3E56D28CF57",
                "EBED52E0DC60B6417301AB866439DD5D",
                "B2AC660953C7F0E28D32D93D491BD24F",
                "B65EC77BF3C64E3B14E0BA811AE29BC6",
                "700979B2F3B934B7F5D216059077D279",
                "7064E1EC4A96EF390E00F7A6DC6B0FD6",
                "2B53E015226967FBE055FAC4F043D10F",
                "C8F0E775AD946600A672581163FB84D1",
                "C163CE0194A2FA68284D25B9A58724A8",
                "8B848FE6AE5871B95937AC7C32287835",
                "3E8FF1F68E4A76EB9F9351618C28FE84",
                "B38FCA16FCE5DF594CB95734942A7676"  // Samsung Galaxy J3
        };
    }

    public static boolean isIdmobileDevice(Context context) {
        String deviceId = AppUtil.getAndroidDeviceIdFromAndroidId(context);
        String[] knownIds = getTestDeviceIds();
        for (int i = 0; i < knownIds.length; i++) {
            // Exact, case-sensitive match against the upper-cased id from
            // getAndroidDeviceIdFromAndroidId; the first hit returns true and logs the id.
            if (knownIds[i].equals(deviceId)) {
                Log.v("IDMOBILE", "AppUtil.isIdmobileDevice: " + deviceId + " is an ID Mobile device");
                return true;
            }
        }
        Log.v("IDMOBILE", "AppUtil.isIdmobileDevice: deviceId=" + deviceId);
        return false;
    }

    /**
     * Gathers build and GL strings only for the verbose log; the decision itself uses four Build
     * checks in order and returns true at the first match.
     */
    public static boolean isEmulator(Context context) {
        String buildInfo =
                "Build.PRODUCT: " + Build.PRODUCT +
                "\nBuild.MANUFACTURER: " + Build.MANUFACTURER +
                "\nBuild.BRAND: " + Build.BRAND +
		        "\nBuild.DEVICE: " + Build.DEVICE +
		        "\nBuild.MODEL: " + Build.MODEL +
                "\nBuild.HARDWARE: " + Build.HARDWARE + 
                "\nBuild.FINGERPRINT: " + Build.FINGERPRINT +
                "\nBuild.TAGS: " + Build.TAGS +
                "\nGL_RENDERER: " + GLES20.glGetString(GLES20.GL_RENDERER) +
                "\nGL_VENDOR: " + GLES20.glGetString(GLES20.GL_VENDOR) +
                "\nGL_VERSION: " + GLES20.glGetString(GLES20.GL_VERSION) +
                "\nGL_EXTENSIONS: " + GLES20.glGetString(GLES20.GL_EXTENSIONS) +
                "\n";
        Log.v("IDMOBILE", "AppUtil.isDebugDevice: " + buildInfo);

        String[] hardwareIds = new String[] { "ranchu" };
        
        // Substring test, so any product name containing "sdk" counts, while the model check is
        // case-insensitive via Locale.US lower-casing.
        if (Build.PRODUCT.contains("sdk")) return true;
        if (Build.DEVICE.equals("emu64a")) return true;
        if (Build.MODEL.toLowerCase(Locale.US).contains("sdk")) return true;
        // Arrays.asList(...).contains uses equals, so HARDWARE must be exactly "ranchu", not
        // merely contain it.
        if (Arrays.asList(hardwareIds).contains(Build.HARDWARE)) return true;

        return false;
    }

    /**
     * Posts the runnable to the UI thread by abusing AsyncTask: the background step only calls
     * publishProgress, and onProgressUpdate always runs on the main thread.
     */
    public static void runOnUiThread(final Runnable runnable) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                publishProgress();
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                // Runs on the main thread, so long work inside the runnable blocks the UI.
                runnable.run();
            }
        }.execute();
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed; the
     * catch swallows it so the method falls through to false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            if (context.getPackageManager().getApplicationInfo(packageName, 0)!=null) {
                return true;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * Results are appended in the order of the packages array; an empty array yields an empty list
     * and a null array throws.
     */
    public static List<ResolveInfo> queryIntentActivities(Context context, String action, String[] packages) {
        List<ResolveInfo> list = new ArrayList<>();
        for (int i = 0; i < packages.length; i++) {
            // One query per package, so only the activities of the listed packages are returned.
            Intent intent = new Intent(action).setType("text/plain").setPackage(packages[i]);
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Despite the parameter name, entries in packages are compared with each activity's class name
     * (activityInfo.name), not its package name.
     */
    public static void shareWithActivities(Activity activity, List<String> packages, String dialogTitle, String contentExtra, int code) {
        Log.d("IDMOBILE", "AppUtil.shareWithActivities: dialogTitle=" + dialogTitle + " contentExtra=" + contentExtra + " packages=" + packages + " code=" + code);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<ResolveInfo> resInfo = null;
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        resInfo = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                Log.d("IDMOBILE", "AppUtil.shareWithActivities: info.activityInfo.name=" + info.activityInfo.name);
                // Each match becomes an explicit ACTION_SEND intent aimed at that exact activity,
                // carrying contentExtra as EXTRA_TEXT.
                if (packages.contains(info.activityInfo.name)) {
                    Log.d("IDMOBILE", "AppUtil.shareWithActivities: found in packages");
                    Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShareIntent.setType("text/plain");
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, contentExtra);
                    targetedShareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
            Log.d("IDMOBILE", "AppUtil.shareWithActivities: targetedShareIntents.size()=" + targetedShareIntents.size());
            if (targetedShareIntents.size() > 0) {
                // The first target becomes the chooser's main intent and is removed before the
                // rest go into EXTRA_INITIAL_INTENTS, so it is not shown twice; with three matches
                // the chooser gets one main intent plus two initial ones.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), dialogTitle);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
                // When nothing matches, no chooser is started and the caller gets no result for
                // code.
                activity.startActivityForResult(chooserIntent, code);
            }
        }
    }

    /**
     * Checks what the manifest requests (requestedPermissions), not whether the permission is
     * granted, which is what hasPermission does.
     */
    public static boolean hasManifestPermission(Context context, String permission) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            // requestedPermissions is null when the manifest requests nothing, hence the guard;
            // any exception is logged and treated as not declared.
            if (packageInfo.requestedPermissions != null) {
                for (String p : packageInfo.requestedPermissions) {
                    if (Analytics.LOG) Log.d("IDMOBILE", "p=" + p);
                    if (p.equals(permission)) {
                        if (Analytics.LOG) Log.d("IDMOBILE", permission + " in manifest");
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("IDMOBILE", "" + e, e);
        }
        if (Analytics.LOG) Log.d("IDMOBILE", permission + " not in manifest");
        return false;
    }

    /**
     * Store identifiers used by every store switch in this class; values run 0 to 4 plus 9 for
     * IDMOBILE_STORE.
     */
    public final static int GOOGLE_STORE = 0;
    public final static int AMAZON_STORE = 1;
    public final static int SAMSUNG_STORE = 2;
    public final static int XIAOMI_STORE = 3;
    public final static int HUAWEI_STORE = 4;
    public final static int IDMOBILE_STORE = 9;

    public final static String GOOGLE_STORE_KEYWORD = "google";
    public final static String AMAZON_STORE_KEYWORD = "amazon";
    public final static String SAMSUNG_STORE_KEYWORD = "samsung";
    public final static String XIAOMI_STORE_KEYWORD = "amazon";
    public final static String HUAWEI_STORE_KEYWORD = "huawei";
    public final static String IDMOBILE_STORE_KEYWORD = "idmobile";

    /**
     * SimpleDateFormat keeps mutable state while parsing and formatting, so threads sharing this
     * single static instance need to synchronize around it.
     */
    public final static SimpleDateFormat DATE_HOUR_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Walks the manifest asset token by token looking for the uses-sdk tag and returns its
     * minSdkVersion; no tag or a parser or IO error returns 0.
     */
    public static final int getMinSdkVersion(Context context) {
        try {
            XmlResourceParser parser = context.getAssets().openXmlResourceParser("AndroidManifest.xml");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Attributes are scanned by name, so their order in the tag does not matter; the
                // first minSdkVersion found ends the search.
                if (eventType == XmlPullParser.START_TAG && "uses-sdk".equals(parser.getName())) {
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals("minSdkVersion")) {
                            // named values map to fixed numbers, anything else is parsed as an integer
                            switch (parser.getAttributeValue(i))
                            {
                                case "Lollipop": return 5;
                                case "Marshmallow": return 6;
                                case "Nougat": return 7;
                                case "Oreo": return 8;
                                case "Pie": return 9;
                                case "QuinceTart": return 10;
                                case "RedVelvetCake": return 11;
                                case "SnowCone": return 12;
                                case "Tiramisu": return 13;
                                case "UpsideDownCake": return 14;
                            }
                            // Plain numbers such as "21" come back as 21, while "Oreo" returns 8
                            // above; any other non-numeric text throws NumberFormatException,
                            // which is not caught here.
                            return Integer.parseInt(parser.getAttributeValue(i));
                        }
                    }
                }
                // nextToken also reports comments and whitespace events, which simply fail the
                // START_TAG test and are skipped.
                eventType = parser.nextToken();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Maps a store constant to its display-name string resource; unknown ids return 0, which is
     * not a valid resource id, so callers must check before calling getString.
     */
    public static int getStoreStringResId(int storeId) {
        switch (storeId) {
            case GOOGLE_STORE: return R.string.google_store;
            case AMAZON_STORE: return R.string.amazon_store;
            case SAMSUNG_STORE: return R.string.samsung_store;
            case XIAOMI_STORE: return R.string.xiaomi_store;
            case HUAWEI_STORE: return R.string.huawei_store;
            case IDMOBILE_STORE: return R.string.idmobile_store;
            default: return 0;
        }
    }

    /**
     * Returns the keyword string for a store, or "undefined" for any id not listed.
     */
    public static String getStoreName(int store) {
        switch (store) {
            case GOOGLE_STORE: return GOOGLE_STORE_KEYWORD;
            case AMAZON_STORE: return AMAZON_STORE_KEYWORD;
            case SAMSUNG_STORE: return SAMSUNG_STORE_KEYWORD;
            case XIAOMI_STORE: return AMAZON_STORE_KEYWORD;
            case HUAWEI_STORE: return HUAWEI_STORE_KEYWORD;
            case IDMOBILE_STORE: return IDMOBILE_STORE_KEYWORD;
            default: return "undefined";
        }
    }

    /**
     * Substring test on the lower-cased manufacturer, so any manufacturer string containing
     * "huawei" matches.
     */
    public static boolean isDeviceHuaweiManufacturer() {
        if(Build.MANUFACTURER.toLowerCase().contains("huawei") ) {
            return true;
        }
        return false;
    }
}
