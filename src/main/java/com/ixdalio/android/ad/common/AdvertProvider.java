/*
 * Maps ad providers between a text name and a numeric code, and converts each one to an AdNetwork.
 * Every constant carries both values. Lookups by code or by name fall back to UNKNOWN, whose code
 * -1 converts to no network at all.
 */
package com.ixdalio.android.ad.common;

import android.util.Log;

/**
 * All ad provider possible.
 * Here you can add a new provider
 */
public enum AdvertProvider {

    /**
     * Constant order does not matter: every lookup goes through the name and code in parentheses,
     * which must stay unique for the switches below to compile.
     */
    DFP("dfp", 10),
    FACEBOOK("facebook", 5),
    UNKNOWN("unknown", -1),
    NONE("none", 0),
    AMAZON("amazon", 9),
    MOGOADS("mogoads",1),
    OGURY("ogury",15),
    INNERACTIVE("inneractive",21),
    ADINCUBE("adincube",22),
    ADMOB("admob",2),
    DFP_ADVANCED("dfpadv", 23),
    ADMOB_ADVANCED("admobadv", 17),
    MOPUB("mopub", 24),
    HUAWEI("huawei", 25),
    INAPP("inapp", 26),
    ADMOB_ADAPTIVE("admobadapt", 27),
    DFP_ADAPTIVE("dfpadapt", 28),
    ADMOB_APP_OPEN("admobopen", 29),
    DFP_APP_OPEN("dfpopen", 30);

    //The name of the provider in the API
    public String pseudoProvider;
    //The code of the provider
    public int codeProvider;

    AdvertProvider(String pseudoProvider, int codeProvider) {
        this.codeProvider = codeProvider;
        this.pseudoProvider = pseudoProvider;
    }

    /**
     * Each constant except UNKNOWN has a case, so any unlisted code, including -1, yields UNKNOWN;
     * a new constant needs a case here too.
     */
    public static AdvertProvider getInstance(int codeProvider) {
        switch (codeProvider) {
            case 10:
                return DFP;
            case 5:
                return FACEBOOK;
            case 0:
                return NONE;
            case 2:
                return ADMOB;
            case 1:
                return MOGOADS;
            case 17:
                return ADMOB_ADVANCED;
            case 23:
                return DFP_ADVANCED;
            case 21:
                return INNERACTIVE;
            case 22:
                return ADINCUBE;
            case 24:
                return MOPUB;
            case 15:
                return OGURY;
            case 9:
                return AMAZON;
            case 25:
                return HUAWEI;
            case 26:
                return INAPP;
            case 27:
                return ADMOB_ADAPTIVE;
            case 28:
                return DFP_ADAPTIVE;
            case 29:
                return ADMOB_APP_OPEN;
            case 30:
                return DFP_APP_OPEN;
            default:
                return UNKNOWN;
        }
    }

    public static AdvertProvider getInstance(String pseudoProvider) {
        // A switch on a null string would throw, so null is mapped to UNKNOWN first.
        if(pseudoProvider == null) return UNKNOWN;
        // Names are matched exactly and case-sensitively; "unknown" itself falls through to
        // UNKNOWN by the default branch.
        switch (pseudoProvider) {
            case "dfp":
                return DFP;
            case "facebook":
                return FACEBOOK;
            case "none":
                return NONE;
            case "admob":
                return ADMOB;
            case "mogoads":
                return MOGOADS;
            case "admobadv":
                return ADMOB_ADVANCED;
            case "dfpadv":
                return DFP_ADVANCED;
            case "inneractive":
                return INNERACTIVE;
            case "mopub":
                return MOPUB;
            case "amazon":
                return AMAZON;
            case "ogury":
                return OGURY;
            case "adincube":
                return ADINCUBE;
            case "huawei":
                return HUAWEI;
            case "inapp":
                return INAPP;
            case "admobadapt":
                return ADMOB_ADAPTIVE;
            case "dfpadapt":
                return DFP_ADAPTIVE;
            case "admobopen":
                return ADMOB_APP_OPEN;
            case "dfpopen":
                return DFP_APP_OPEN;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Converts by code, so the result follows codeProvider and not the constant name: code 29
     * gives ADMOB_APPOPENAD and code 30 gives DFP_APPOPENAD.
     */
    public AdNetwork getAdNetwork() {
        switch (codeProvider) {
            case 10:
                return AdNetwork.DFP;
            case 5:
                return AdNetwork.FACEBOOK;
            case 0:
                return AdNetwork.NONE;
            case 2:
                return AdNetwork.ADMOB;
            case 1:
                return AdNetwork.MOGOADS;
            case 17:
                return AdNetwork.ADMOB_ADVANCED;
            case 23:
                return AdNetwork.DFP_ADVANCED;
            case 21:
                return AdNetwork.INNERACTIVE;
            case 24:
                return AdNetwork.MOPUB;
            case 15:
                return AdNetwork.OGURY;
            case 9:
                return AdNetwork.AMAZON;
            case 22:
                return AdNetwork.ADINCUBE;
            case 25:
                return AdNetwork.HUAWEI;
            case 26:
                return AdNetwork.INAPP;
            case 27:
                return AdNetwork.ADMOB_ADAPTIVE;
            case 28:
                return AdNetwork.DFP_ADAPTIVE;
            case 29:
                return AdNetwork.ADMOB_APPOPENAD;
            case 30:
                return AdNetwork.DFP_APPOPENAD;
            // Of the current constants only UNKNOWN (code -1) reaches this branch; it logs an
            // error and returns null, so callers must check the result.
            default:
                Log.e("IDMOBILE", "AdvertProvider.getAdNetwork: unknown codeProvider " + codeProvider);
                return null;
        }
    }

}
