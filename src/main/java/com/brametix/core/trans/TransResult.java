/*
 * Maps each original text to its translation in a HashMap; putting a text that is already present
 * replaces its earlier translation.
 */
package com.brametix.core.trans;

import java.util.HashMap;
import java.util.Map;

/**
 * Each original text mapped to its translation.
 */
public class TransResult {

	private final Map<String, String> transMap = new HashMap<>();

	public void put(String text, String trans) {
		transMap.put(text, trans);
	}

	/**
	 * The translation, or null for a text that was not translated.
	 */
	public String getTrans(String text) {
		return transMap.get(text);
	}
}
