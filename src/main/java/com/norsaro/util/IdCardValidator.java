/*
 * Checks an ID number of 15 or 18 characters by its length, by an embedded birth date that must
 * parse strictly, and, for 18 characters, by recomputing the last character from a weighted sum of
 * the first 17 digits. isValidIdCard refills the shared weights before computeCheckCode reads
 * them.
 */
package com.norsaro.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class IdCardValidator {
	private static byte[] weights = new byte[17];

	private static void initWeights() {
		/*
		 * 加权算子 weights[i] = 2^(17-i) % 11
		 */
		for (int i = 0; i < weights.length; i++) {
			// For i = 0, 2^17 = 131072 and 131072 % 11 = 7; the last weight, i = 16, is 2^1 % 11 =
			// 2.
			weights[i] = (byte) ((int) Math.pow(2, weights.length - i) % 11);
		}
	}

	/*
	 * 计算校验码
	 */
	private static String computeCheckCode(String code) {
		/*
		 * 以前17位数字分别乘以对应加权算子之和S m=S % 11(用S除以11取余数)
		 * m=0判校验码Y=1;m=1 判校验码Y=0;m=2判校验码Y=X;m=3判校验码Y=9
		 * ;m=4判校验码Y=8;m=5判校验码Y=7;m=6判校验码Y=6;m=7判校验码Y=5
		 * ;m=8判校验码Y=4;m=9判校验码Y=3;m=10判校验码Y=2;
		 */

		byte Y = 0;
		int S = 0;
		String M = "10X98765432";
		String checkCode = null;
		try {
			for (int i = 0; i < 17; i++) {
				int K = Integer.parseInt(code.substring(i, (i + 1)));
				int L = weights[i];
				S += (K * L);
			}
			Y = (byte) (S % 11);
			// The remainder indexes M, so a remainder of 2 picks "X".
			checkCode = M.substring(Y, Y + 1);
		} catch (Exception e) {
			// A non-digit among the first 17 characters makes parseInt throw, and null tells the
			// caller to reject the number.
			return null;
		}

		return checkCode;

	}

	private static boolean isValidLength(String code, boolean isEighteenCode) {
		return code.length() == 15 || code.length() == 18;
	}

	private static String extractBirthDate(String code, boolean isEighteenCode) {
		// For a 15-character number the six date digits get the prefix 19, so "850312" becomes
		// "19850312".
		return isEighteenCode ? code.substring(6, 14) : "19" + code.substring(6, 12);
	}

	private static boolean isValidBirthDate(String code) {
		code = code.substring(0, 4) + "-" + code.substring(4, 6) + "-" + code.substring(6, 8);

		System.out.println(code);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		simpleDateFormat.setLenient(false);
		try {
			if (simpleDateFormat.parse(code) != null) {
				return true;
			} else {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
	}

	/**
	 * 校验身份证号码（15位或18位）
	 */
	public static boolean isValidIdCard(String code) {

		initWeights();

		if (!isValidLength(code, true)) return false;

		// check the birth date is valid
		boolean isEighteenCode = code.length() == 15 ? false : true;
		String birthdatestr = extractBirthDate(code, isEighteenCode);
		if (!isValidBirthDate(birthdatestr)) return false;

		if (isEighteenCode) {
			// check the check code is valid
			String checkcode = code.substring(code.length() - 1, code.length());
			String validcode = computeCheckCode(code);
			// The comparison is case-sensitive, so only an uppercase X matches a computed X.
			if (validcode == null || !validcode.equals(checkcode)) return false;
		}
		return true;
	}
}
