/*
 * Rounds and formats numbers, looks up currencies and compares dotted version strings. The
 * currency formatter gets its Currency from getCurrency, which maps an empty code to USD and an
 * unknown code to the default locale's currency. Decimal rounding is done in two ways: digit
 * truncation with half-away-from-zero in roundNumber, and BigDecimal HALF_UP in round.
 */
package com.mivitra.taxi.client.core.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
This class is used to manage numbers.
*/
public class NumberUtils {

    public static String roundNumber(double number, int afterComma){
        String result = "0.00";
        // Keeps one extra digit to decide rounding. For example, 1.236 with 2 places gives 1236,
        // last digit 6, truncated 123, then 124 / 100 = 1.24.
        double afterFixed = number * Math.pow(10, afterComma+1);
        long purgeNumber = (long) afterFixed;

        long lastDigit = purgeNumber % 10;
        purgeNumber /= 10;

        double finalNumber;
        // Math.abs is needed because Java's remainder takes the dividend's sign: -1236 % 10 is -6.
        if(Math.abs(lastDigit) < 5){
            finalNumber = purgeNumber / Math.pow(10, afterComma);
        }else{
            // Away from zero, so a negative amount rounds as its positive twin does.
            finalNumber = (purgeNumber + (number < 0 ? -1L : 1L)) / Math.pow(10, afterComma);
        }
        try {
            // Locale.ENGLISH forces a '.' separator and pads to afterComma digits; if formatting
            // throws, "0.00" is returned.
            result = String.format(Locale.ENGLISH, "%." + afterComma + "f", finalNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String roundNumber(String currencyCode, double number){
        Currency currency = getCurrency(currencyCode);
        // The number pattern and symbol placement come from the default locale, and the currency
        // symbol comes from the given code.
        NumberFormat df = NumberFormat.getCurrencyInstance();
        df.setCurrency(currency);
        return df.format(number);
    }

    public static Currency getCurrency(String currencyCode) {
        if (TextUtils.isEmpty(currencyCode)) {
            currencyCode = "USD";
        }
        Currency currency = null;
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (Exception ex) {
            // invalid currency code: fall back to the default locale's currency
            currency = NumberFormat.getCurrencyInstance().getCurrency();
        }
        return currency;
    }

    public static double round(double value, int places) {
        // A negative places value returns 0 instead of reaching setScale.
        if (places < 0) return 0d;

        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Returns true when the server version is newer than the app version, comparing major, minor
     * and patch in order. A missing or non-numeric part counts as 0, and parts after the third are
     * ignored. For example, "2.1" vs "2.0.9" gives true at the minor part, and "1.2" vs "1.2.0"
     * gives false.
     */
    public static boolean isOlderVersion(String serVersion,String appVersion){
        String [] serverVersion = serVersion.split("\\.");
        String [] applicationVersion = appVersion.split("\\.");
        int tempServerVersion,tempAppVersion;
        tempServerVersion = 0;
        try {
            tempServerVersion = Integer.parseInt(serverVersion[0]);
        }catch (Exception ignore){}

        tempAppVersion = 0;
        try{
            tempAppVersion = Integer.parseInt(applicationVersion[0]);
        }catch (Exception ignore){}

        if (tempServerVersion > tempAppVersion){
            return true;
        }
        if (tempServerVersion < tempAppVersion){
            return false;
        }
        tempServerVersion =0;
        try {
            tempServerVersion = Integer.parseInt(serverVersion[1]);
        }catch (Exception ignore){}
        tempAppVersion =0;
        try {
            tempAppVersion = Integer.parseInt(applicationVersion[1]);
        }catch (Exception ignore){}
        if (tempServerVersion > tempAppVersion){
            return true;
        }
        if (tempServerVersion < tempAppVersion){
            return false;
        }
        tempServerVersion =0;
        try {
            tempServerVersion = Integer.parseInt(serverVersion[2]);
        }catch (Exception ignore)
        {

        }
        tempAppVersion =0;
        try{
            tempAppVersion = Integer.parseInt(applicationVersion[2]);
        }catch (Exception ignore)
        {

        }

        if (tempServerVersion > tempAppVersion){
            return true;
        }

        // Equal versions are not older.
        return false;
    }
}
