/*
 * Checks ID card numbers. An 18-digit number ending in X and the 15-digit old form pass. A wrong
 * check code, month 13, 17 characters or a letter inside each fail.
 */
package com.norsaro.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {

    @Test
    public void checksLengthBirthDateAndCheckCode() {
        assertTrue(IdCardValidator.isValidIdCard("11010519491231002X"));
        assertTrue(IdCardValidator.isValidIdCard("110105491231002"));
        assertFalse(IdCardValidator.isValidIdCard("110105194912310021"));
        assertFalse(IdCardValidator.isValidIdCard("110105194913310021"));
        assertFalse(IdCardValidator.isValidIdCard("11010519491231002"));
        assertFalse(IdCardValidator.isValidIdCard("11A10519491231002X"));
    }
}
