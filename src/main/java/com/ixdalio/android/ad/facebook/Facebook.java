/*
 * Static helpers around the Facebook Audience Network SDK: one-time initialization, mapping of
 * size names to AdSize values, a Base64 SHA digest of the app's signing certificate, and
 * registration of test devices. initialize is synchronized and guarded by the INITIALIZED flag, so
 * the SDK setup runs only on the first call. Test devices are registered during that call when
 * AdFactory.TEST_ADS is set.
 */
package com.ixdalio.android.ad.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.ixdalio.android.ad.AdFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Facebook {

    /**
     * Read and written only inside the synchronized initialize, which serialises the check and the
     * set.
     */
    private static boolean INITIALIZED = false;

    public static synchronized void initialize(Context context) {
        if (!INITIALIZED) {
            if (AdFactory.LOG) {
                Log.i("IDMOBILE", "Facebook.initialize: initializing");
            }

            INITIALIZED = true;
            // Test mode is switched off on the first initialization whatever TEST_ADS says.
            AdSettings.setTestMode(false);
            AudienceNetworkAds.initialize(context);
            if (AdFactory.TEST_ADS) {
                registerFacebookTestDevices();
            }
        }
    }

    /**
     * A null or unknown name is logged and falls back to BANNER_HEIGHT_50. Only BANNER maps to the
     * fixed 320x50 size; FULL_BANNER also yields BANNER_HEIGHT_50, and LEADERBOARD yields
     * BANNER_HEIGHT_90.
     */
    public static AdSize parseFacebook (String sizeString) {
        if (sizeString == null) {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Facebook.parseFacebook: size is null");
            }
            return AdSize.BANNER_HEIGHT_50;
        } else if (sizeString.equals("BANNER")) {
            return AdSize.BANNER_320_50;
        } else if (sizeString.equals("FULL_BANNER")) {
            return AdSize.BANNER_HEIGHT_50;
        } else if (sizeString.equals("LEADERBOARD")) {
            return AdSize.BANNER_HEIGHT_90;
        }
        if (AdFactory.LOG) {
            Log.e("IDMOBILE", "Facebook.parseFacebook: unsupported AdSize "+sizeString);
        }
        return AdSize.BANNER_HEIGHT_50;

    }

    /**
     * Each signature is hashed with a fresh SHA (SHA-1) digest, but each loop pass overwrites
     * appSignature, so only the last signature's digest is returned. It returns null if the
     * package lookup or the algorithm fails. Base64.DEFAULT output ends with a line break.
     */
    public static String getAppSignature(Context context) {
        String appSignature = null;
        try {
            Signature[] signs = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature sign : signs) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(sign.toByteArray());
                appSignature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Facebook.getAppSignature: NameNotFoundException", e);
            }
        } catch (NoSuchAlgorithmException e) {
            if (AdFactory.LOG) {
                Log.e("IDMOBILE", "Facebook.getAppSignature: NoSuchAlgorithmException", e);
            }
        }

        if (AdFactory.LOG) {
            Log.i("IDMOBILE", "Facebook.getAppSignature: appSignature="+appSignature);
        }

        return appSignature;
    }

    /**
     * Adds a fixed set of device identifiers to the SDK's test device list. It is called from
     * initialize and from the interstitial constructor when TEST_ADS is on.
     */
    public static void registerFacebookTestDevices() {
        AdSettings.addTestDevice("60d0702e68672b1c10e33f9f23d20b9c");
        AdSettings.addTestDevice("ea716630e9dec5aace277a2125ae932a");
        AdSettings.addTestDevice("4107b69dcfa3662e9c609fe97f7fbe7f");
        AdSettings.addTestDevice("97804a1fe7e9be85ee966871c7212966");
        AdSettings.addTestDevice("5868c84d1cdc537bc26a36f237ad269f");
        AdSettings.addTestDevice("56d7e08e5c588c6687682c982dd9ae24");
        AdSettings.addTestDevice("c21e7402c54556c23916246122c53d47");
        AdSettings.addTestDevice("4a70acde23002027c1f227ba3ddbb317");
        AdSettings.addTestDevice("87b263f9d84807aa82a2c2871db2a91e");
        AdSettings.addTestDevice("c469501c8843e172d47941f1ffda9958");
        AdSettings.addTestDevice("de77d43e-c859-43e6-8d0f-8a1ff05c7b5d");
        AdSettings.addTestDevice("6a7710b3-4c3a-43d4-908b-cc74c148b405");
        AdSettings.addTestDevice("24c2f0b5-f4bb-4f56-8a0e-cfd715d8885d");
        AdSettings.addTestDevice("C1854650CDA2F7ECE574531960ACAF42");
    }


}
