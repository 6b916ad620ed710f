package com.lornelix.utils;

public abstract class StringUtils {

	/**
	 * True when the string is not null and holds at least one non-whitespace character.
	 */
	public static boolean hasText(String str) {
		return org.springframework.util.StringUtils.hasText(str);
	}
}
