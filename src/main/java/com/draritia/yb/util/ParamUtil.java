package com.draritia.yb.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ParamUtil {

	/**
	 * The integer written in value, or defaultValue when value is empty or not an integer.
	 */
	public static int checkInteger(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The date formatted with pattern, or defaultValue when the date is null.
	 */
	public static String checkParam(Date date, String defaultValue, String pattern) {
		if (date == null) {
			return defaultValue;
		}
		return new SimpleDateFormat(pattern).format(date);
	}
}
