/*
 * Null-tolerant checks for text and collections, plus trimming that maps null to an empty string.
 */
package com.brametix.util;

import java.util.Collection;

public class Utils {

	/**
	 * Null or blank text counts as empty.
	 */
	public static boolean isEmpty(String text) {
		// Whitespace-only text such as "  " counts as empty too.
		return text == null || text.isBlank();
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * "" for null, otherwise the text trimmed.
	 */
	public static String safeString(String text) {
		return text == null ? "" : text.trim();
	}
}
