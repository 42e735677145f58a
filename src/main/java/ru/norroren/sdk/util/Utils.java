/*
 * Stateless payment helpers: null and empty string checks, an MD5 hex digest with an amount
 * signature built on it, Luhn card-number validation, percentage commission with half-up rounding,
 * a connectivity check and card masking. generateHashSum depends on md5, and calculateCommission
 * depends on round.
 */
package ru.norroren.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Utils {

    public static boolean isNullOrEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Returns exactly 32 lowercase hex characters. BigInteger(1, ...) reads the digest as a
     * positive number, and toString(16) drops leading zeros, which the loop adds back: a digest
     * starting with byte 0x0f prints 31 characters before padding. getBytes() uses the platform
     * default charset.
     */
    public static String md5(String text) {
        byte[] digest = new byte[0];
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(text.getBytes());
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        BigInteger bigInt = new BigInteger(1, digest);
        String md5Hex = bigInt.toString(16);

        while (md5Hex.length() < 32) {
            md5Hex = "0" + md5Hex;
        }

        return md5Hex;
    }

    /**
     * Signs the amount in minor units. For 12.34, Math.round(1234.0...) gives 1234, and "1234&"
     * followed by the key is hashed; the rounding absorbs the float error in amount * 100.
     */
    public static String generateHashSum(String key, float amount) {
        String text = Integer.toString(Math.round(amount * 100)) + "&" + key;
        return md5(text);
    }

    /**
     * Expects digits only, because characters are not checked. The first loop doubles every second
     * digit counted from the right, taking 9 off results above 9, and the second loop adds the
     * rest. For 79927398713 the doubled indices 1, 3, 5, 7, 9 give 28 and the others give 42, and
     * 70 % 10 == 0 passes.
     */
    public static boolean checkLuhn(String cardValue) {
        int sum = 0;
        int length = cardValue.length();

        for (int i = length % 2; i < length; i += 2) {
            int charAt = (cardValue.charAt(i) - '0') * 2;
            sum += (charAt > 9) ? charAt - 9 : charAt;
        }
        for (int i = (length % 2 == 1) ? 0 : 1; i < length; i += 2) {
            sum += cardValue.charAt(i) - '0';
        }
        return (sum % 10) == 0;
    }

    /**
     * Adds percent of amount and rounds to 2 places, so 1000 at 2.5 gives 1025.0; a zero percent
     * returns the amount unrounded.
     */
    public static float calculateCommission(float amount, float percent) {
        if (percent != 0)
            return round(amount + (amount / 100f) * percent, 2);
        return amount;
    }

    public static float round(float d, int decimalPlace) {
        // Float.toString yields the short decimal form, so 1.005f rounds half up to 1.01, where
        // new BigDecimal(float) would see 1.00499999... and give 1.00.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    public static boolean isConnectedOrConnecting(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Keeps the first and last characters and stars out the rest, so 4111111111111111 becomes
     * 4**************1. Null or empty input comes back unchanged, and 1 to 3 characters give an
     * empty string.
     */
    public static String maskCard(String s) {
        if (isNullOrEmpty(s)) {
            return s;
        }
        String result = "";
        if (s.length() > 3) {
            StringBuilder builder = new StringBuilder(s);
            for (int i = 1; i < builder.length() - 1; i++) {
                builder.setCharAt(i, '*');
            }
            result = builder.toString();
        }
        return result;
    }
}
