package com.belvero.spades.sdk.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

/**
 * Checks of strings, dates of birth and phone IMEIs.
 */
public class GeneralUtils {

	public static boolean isValidString(String s) {
		return s != null && !s.isEmpty();
	}

	/**
	 * True for a real calendar date written yyyy-MM-dd.
	 */
	public static boolean isValidDate(String date) {
		if (!isValidString(date)) {
			return false;
		}
		try {
			LocalDate.parse(date, DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT));
			return true;
		} catch (DateTimeParseException e) {
			return false;
		}
	}

	/**
	 * True for 15 digits whose last one is the Luhn check digit of the others.
	 */
	public static boolean isValidImei(String imei) {
		if (imei == null || !imei.matches("\\d{15}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			int digit = imei.charAt(14 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}
}
