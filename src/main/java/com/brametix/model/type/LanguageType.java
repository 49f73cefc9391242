package com.brametix.model.type;

/**
 * Lists the supported spoken languages, each with a two-letter code and a Korean display label.
 * fromCode maps a code back by linear search.
 */
public enum LanguageType {
	Japanese("ja", "일본어"),
	English("en", "영어"),
	Chinese("zh", "중국어"),
	Korean("ko", "한국어"),
	Spanish("es", "스페인어"),
	French("fr", "프랑스어"),
	German("de", "독일어");

	private final String code;
	private final String label;

	LanguageType(String code, String label) {
		this.code = code;
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The language of a whisper/translation code, or null for a code not supported.
	 */
	public static LanguageType fromCode(String code) {
		for (LanguageType type : values()) {
			// code.equals(null) is false, so fromCode(null) also returns null.
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * The spoken languages that can be transcribed and translated to Korean.
	 */
	public static LanguageType[] supportTrans() {
		// values() returns a new array on every call, so callers may change it freely.
		return values();
	}
}
