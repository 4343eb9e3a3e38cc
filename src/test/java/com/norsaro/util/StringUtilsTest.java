/*
 * Checks the phone, email and password rules of StringUtils and the password's encoded form.
 */
package com.norsaro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The checks the account and feedback screens rest on.
 */
public class StringUtilsTest {

    @Test
    public void phoneIsElevenDigitsStartingWithOneAndThreeToNine() {
        assertTrue(StringUtils.isPhoneNumber("13709000001"));
        assertTrue(StringUtils.isPhoneNumber("19909000001"));
        // Here the second digit is 2, which is outside 3 to 9.
        assertFalse(StringUtils.isPhoneNumber("12709000001"));
        assertFalse(StringUtils.isPhoneNumber("1370900000"));
        // Ten digits and twelve digits both fail.
        assertFalse(StringUtils.isPhoneNumber("137090000012"));
        assertFalse(StringUtils.isPhoneNumber("1370900000a"));
        // Null gives false instead of throwing.
        assertFalse(StringUtils.isPhoneNumber(null));
    }

    @Test
    public void emailNeedsANameAndADottedDomain() {
        assertTrue(StringUtils.isEmail("li.si+bus@mail.example.cn"));
        // A domain without a dot fails.
        assertFalse(StringUtils.isEmail("me@mail"));
        assertFalse(StringUtils.isEmail("mail.example.cn"));
        // Two @ signs fail, and so does a space in the name on the next line.
        assertFalse(StringUtils.isEmail("me@@mail.example"));
        assertFalse(StringUtils.isEmail("m e@mail.example"));
    }

    @Test
    public void passwordIsPrintableAsciiWithoutSpacesAndEncodedAsItsDigest() {
        // Punctuation such as ! and ~ is allowed.
        assertTrue(StringUtils.isValidPassword("Ab1!~x"));
        assertFalse(StringUtils.isValidPassword("abc 123"));
        // Non-ASCII characters fail, and so does the empty string on the next line.
        assertFalse(StringUtils.isValidPassword("密码123"));
        assertFalse(StringUtils.isValidPassword(""));
        assertTrue(StringUtils.isLengthInRange("abcdef", 6, 30));
        // The lower bound is inclusive: six characters pass and five fail.
        assertFalse(StringUtils.isLengthInRange("abcde", 6, 30));
        // The encoded password is 32 lowercase hex characters.
        assertEquals("e9a5b934db6905019371cfe0d9a9ede8", StringUtils.encodePassword("abc123"));
    }
}
