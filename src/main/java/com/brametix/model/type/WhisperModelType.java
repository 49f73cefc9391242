package com.brametix.model.type;

/**
 * Lists the whisper model files the app can use, each with a display label, a file name and a base
 * download address. getDownloadUrl joins the base and the file name.
 */
public enum WhisperModelType {
	/**
	 * The URLs are qualified because a simple name here would be an illegal forward reference; as
	 * compile-time constants, their values are already set.
	 */
	Tiny("Tiny (빠름)", "ggml-tiny.bin", WhisperModelType.GGML_URL),
	Base("Base", "ggml-base.bin", WhisperModelType.GGML_URL),
	Small("Small (추천)", "ggml-small.bin", WhisperModelType.GGML_URL),
	Medium("Medium", "ggml-medium.bin", WhisperModelType.GGML_URL),
	MediumQ5("Medium 양자화", "ggml-medium-q5_0.bin", WhisperModelType.GGML_URL),
	LargeJp("Large 일본어 전용", "ggml-kotoba-whisper-v1.0.bin", WhisperModelType.KOTOBA_URL),
	LargeJpQ5("Large 일본어 전용 양자화", "ggml-kotoba-whisper-v1.0-q5_0.bin", WhisperModelType.KOTOBA_URL),
	LargeV3Q5("Large V3 양자화", "ggml-large-v3-q5_0.bin", WhisperModelType.GGML_URL);

	private static final String GGML_URL = "https://huggingface.co/ggerganov/whisper.cpp/resolve/main";
	private static final String KOTOBA_URL = "https://huggingface.co/kotoba-tech/kotoba-whisper-v1.0-ggml/resolve/main";

	private final String desc;
	private final String fileName;
	private final String baseUrl;

	WhisperModelType(String desc, String fileName, String baseUrl) {
		this.desc = desc;
		this.fileName = fileName;
		this.baseUrl = baseUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The public download address of the model file; the system property whisper.model.url
	 * replaces its base.
	 */
	public String getDownloadUrl() {
		return System.getProperty("whisper.model.url", baseUrl) + "/" + fileName;
	}

	public static WhisperModelType[] supportTypes() {
		return values();
	}
}
