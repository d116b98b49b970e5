/*
 * Turns calendar fields and numeric weather codes into display strings taken from Android
 * resources. getDayString and getMonthString name a day or month of a Calendar. getMeteoText and
 * getMoonlightMeteoText take a 1-based weather code and look it up in the shared mStringMapTxt
 * table, which gives an index into the texts meteoTxt0 to meteoTxt23. The moonlight version swaps
 * in night strings for three of those indices. Codes of zero or below give meteoTxt0 in both.
 */
package com.ixdalio.meteocommon.util;

import android.content.Context;

import com.ixdalio.meteocommon.R;

import java.util.Calendar;

public class MeteoTextUtil {

    /**
     * Calendar numbers the days from SUNDAY = 1, so day1 is Sunday's string and day7 is
     * Saturday's. Any value outside the seven constants returns an empty string.
     */
    public static String getDayString(Context context, Calendar calendar) {
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return context.getString(R.string.day1);
            case Calendar.MONDAY:
                return context.getString(R.string.day2);
            case Calendar.TUESDAY:
                return context.getString(R.string.day3);
            case Calendar.WEDNESDAY:
                return context.getString(R.string.day4);
            case Calendar.THURSDAY:
                return context.getString(R.string.day5);
            case Calendar.FRIDAY:
                return context.getString(R.string.day6);
            case Calendar.SATURDAY:
                return context.getString(R.string.day7);
            default:
                return "";
        }
    }

    /**
     * "%tB" formats the full month name in the locale of the resource configuration, not in the
     * JVM default locale.
     */
    public static String getMonthString(Context context, Calendar c) {
        return String.format(context.getResources().getConfiguration().locale, "%tB", c);
    }

    /**
     * Lookup table indexed by code minus one. It has 58 entries, so codes 1 to 58 are valid; code
     * 58 maps to 0. Every value lies between 0 and 23, which fits the 24 texts in both lookup
     * methods. A code above 58 throws ArrayIndexOutOfBoundsException. The array is public and not
     * final, so a change anywhere alters both methods.
     */
    public static int[] mStringMapTxt = {
            1,     2,     3,     4,     5,     5,     6,     7,     8,     6,
            7,     8,     9,     10,     11,     12,     10,     11,     13,     13,
            13,     14,     15,     15,     14,     16,     15,     14,     16,     17,
            18,     18,     18,     18,     18,     18,     18,     18,     18,     18,
            18,     18,     19,     19,     19,     19,     19,     20,     19,     19,
            21,     19,     19,     20,     22,     23,     22, 0};


    /**
     * Resolves all 24 strings on each call and then picks one. Example: code 10 reads
     * mStringMapTxt[9] = 6 and returns meteoTxt6.
     */
    public static String getMeteoText(Context context, int id) {
        if (id > 0) {
            String[] meteoTexts = {
                    context.getString(R.string.meteoTxt0),
                    context.getString(R.string.meteoTxt1),
                    context.getString(R.string.meteoTxt2),
                    context.getString(R.string.meteoTxt3),
                    context.getString(R.string.meteoTxt4),
                    context.getString(R.string.meteoTxt5),
                    context.getString(R.string.meteoTxt6),
                    context.getString(R.string.meteoTxt7),
                    context.getString(R.string.meteoTxt8),
                    context.getString(R.string.meteoTxt9),
                    context.getString(R.string.meteoTxt10),
                    context.getString(R.string.meteoTxt11),
                    context.getString(R.string.meteoTxt12),
                    context.getString(R.string.meteoTxt13),
                    context.getString(R.string.meteoTxt14),
                    context.getString(R.string.meteoTxt15),
                    context.getString(R.string.meteoTxt16),
                    context.getString(R.string.meteoTxt17),
                    context.getString(R.string.meteoTxt18),
                    context.getString(R.string.meteoTxt19),
                    context.getString(R.string.meteoTxt20),
                    context.getString(R.string.meteoTxt21),
                    context.getString(R.string.meteoTxt22),
                    context.getString(R.string.meteoTxt23)
            };
            // Subtracting one turns the 1-based code into an array index; the id > 0 check keeps
            // that index from going negative.
            return meteoTexts[mStringMapTxt[id - 1]];
        } else {
            return context.getString(R.string.meteoTxt0);
        }
    }

    /**
     * Uses the same table as getMeteoText and differs only in the night strings chosen below.
     */
    public static String getMoonlightMeteoText(Context context, int id) {
        if (id > 0) {
            String[] meteoTexts = {
                    context.getString(R.string.meteoTxt0),
                    context.getString(R.string.meteoTxt1),
                    context.getString(R.string.meteoTxt2),
                    context.getString(R.string.meteoTxt3),
                    context.getString(R.string.meteoTxt4),
                    context.getString(R.string.meteoTxt5),
                    context.getString(R.string.meteoTxt6),
                    context.getString(R.string.meteoTxt7),
                    context.getString(R.string.meteoTxt8),
                    context.getString(R.string.meteoTxt9),
                    context.getString(R.string.meteoTxt10),
                    context.getString(R.string.meteoTxt11),
                    context.getString(R.string.meteoTxt12),
                    context.getString(R.string.meteoTxt13),
                    context.getString(R.string.meteoTxt14),
                    context.getString(R.string.meteoTxt15),
                    context.getString(R.string.meteoTxt16),
                    context.getString(R.string.meteoTxt17),
                    context.getString(R.string.meteoTxt18),
                    context.getString(R.string.meteoTxt19),
                    context.getString(R.string.meteoTxt20),
                    context.getString(R.string.meteoTxt21),
                    context.getString(R.string.meteoTxt22),
                    context.getString(R.string.meteoTxt23)
            };
            // Example: code 55 reads mStringMapTxt[54] = 22 and returns meteoTxtN22, and code 3
            // reads 3 and returns meteoTxtN3.
            int res = mStringMapTxt[id - 1];
            // night variants for the texts that differ after dark
            switch (res) {
                case 3:
                    return context.getString(R.string.meteoTxtN3);
                case 1:
                    return context.getString(R.string.meteoTxtN1);
                case 22:
                    return context.getString(R.string.meteoTxtN22);
                // Every other index returns the same text as getMeteoText would.
                default:
                    return meteoTexts[res];
            }
        } else {
            return context.getString(R.string.meteoTxt0);
        }
    }

}
