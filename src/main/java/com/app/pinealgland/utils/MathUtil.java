package com.app.pinealgland.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Random;

/**
 * Money arithmetic done in BigDecimal (on the decimal text of each value), so that float rounding
 * noise such as 0.1f * 3 = 0.3000001 does not reach prices and balances.
 */
public class MathUtil {

    private static final Random RANDOM = new Random();

    public static float floatMultiply(float a, float b) {
        return decimal(a).multiply(decimal(b)).floatValue();
    }

    public static float floatMultiply(double a, double b) {
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b))).floatValue();
    }

    public static float floatSub(float a, float b) {
        return decimal(a).subtract(decimal(b)).floatValue();
    }

    /**
     * a - b, exactly, without trailing zeros: "100" - "10.00" gives "90".
     */
    public static String floatSub(String a, String b) {
        return plain(new BigDecimal(a).subtract(new BigDecimal(b)));
    }

    /**
     * a - b, exactly.
     */
    public static BigDecimal floatSub1(float a, float b) {
        return decimal(a).subtract(decimal(b));
    }

    /**
     * a + b, exactly, without trailing zeros: "100" + "60.0" gives "160".
     */
    public static String floatAdd(String a, String b) {
        return plain(new BigDecimal(a).add(new BigDecimal(b)));
    }

    /**
     * a / b to 10 decimals (half up), without trailing zeros: "20" / "8" gives "2.5".
     */
    public static String floatChu(String a, String b) {
        return plain(new BigDecimal(a).divide(new BigDecimal(b), 10, BigDecimal.ROUND_HALF_UP));
    }

    /**
     * value with exactly scale decimals (half up): ("2.5", 2) gives "2.50".
     */
    public static String getFormat(String value, int scale) {
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Money to 2 decimals (half up) without trailing zeros: 12.5 gives "12.5", 12.0 gives "12".
     */
    public static String formatMoney(float money) {
        return plain(decimal(money).setScale(2, BigDecimal.ROUND_HALF_UP));
    }

    /**
     * value to 1 decimal (half up), e.g. 12.345 gives "12.3" (seconds shown in tenths).
     */
    public static String formatOneDecimal(double value) {
        return new BigDecimal(Double.toString(value)).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * A balance as number text: empty counts as "0.00", and thousands separators are stripped,
     * so "1,234.50" gives "1234.50". Any other non-numeric text is returned as it is.
     */
    public static String plainMoney(String money) {
        return TextUtils.isEmpty(money) ? "0.00" : money.replace(",", "");
    }

    /**
     * A random int in [min, max], both ends included.
     */
    public static int getRandom(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    private static BigDecimal decimal(float value) {
        return new BigDecimal(Float.toString(value));
    }

    private static String plain(BigDecimal value) {
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }
}
