package com.norsaro.util;

import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text checks, request signing and money arithmetic.
 */
public class StringUtils {

    /**
     * MD5 of the UTF-8 bytes, as 32 lowercase hex characters.
     */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Passwords are sent as their digest, never as typed.
     */
    public static String encodePassword(String password) {
        return digest(password);
    }

    /**
     * Null, empty or only whitespace.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isTextEmpty(TextView view) {
        return isEmpty(view.getText().toString());
    }

    /**
     * An 11-digit mainland mobile number, such as 13812345678.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && text.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * Printable ASCII only: letters, digits and symbols, no spaces.
     */
    public static boolean isValidPassword(String text) {
        return text != null && text.matches("[\\x21-\\x7E]+");
    }

    public static boolean isLengthInRange(String text, int min, int max) {
        return text != null && text.length() >= min && text.length() <= max;
    }

    /**
     * Chinese, letters, digits, spaces and common punctuation of names and addresses.
     */
    public static boolean isValidText(String text) {
        return text != null && text.matches("[\\u4e00-\\u9fa5A-Za-z0-9\\s#,.，。、()（）·-]*");
    }

    /**
     * A name as on an identity card: Chinese or Latin letters, with a middle dot or spaces
     * between parts.
     */
    public static boolean isValidName(String text) {
        return text != null && text.matches("[\\u4e00-\\u9fa5A-Za-z][\\u4e00-\\u9fa5A-Za-z· ]*");
    }

    /**
     * At most two decimals, without trailing zeros: 45.5 gives "45.5", 1100.00 gives "1100".
     */
    public static String formatMoney(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * A number in text formatted as formatMoney(double) does. Null, empty and non-numeric text
     * come back unchanged.
     */
    public static String formatMoney(String amount) {
        try {
            return formatMoney(Double.parseDouble(amount.trim()));
        } catch (RuntimeException e) {
            return amount;
        }
    }

    /**
     * Exact decimal product of two numbers in text.
     */
    public static String multiply(String a, String b) {
        return new BigDecimal(a).multiply(new BigDecimal(b)).toPlainString();
    }

    /**
     * Exact decimal difference a - b of two numbers in text.
     */
    public static String subtract(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).toPlainString();
    }
}
