/*
 * Helpers for subtitle files: removing the extension from a file name, and guessing a file's
 * charset with juniversalchardet.
 */
package com.brametix.util.file;

import java.io.File;
import java.io.IOException;

import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

	private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

	/**
	 * The path without the extension of its file name; dots in folder names stay.
	 */
	public static String getExceptExt(String path) {
		int dot = path.lastIndexOf('.');
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		// "/my.videos/movie" has its dot at 3 and its separator at 9, so it is returned unchanged;
		// "/v/a.b.mp4" becomes "/v/a.b".
		return dot > sep ? path.substring(0, dot) : path;
	}

	/**
	 * The detected charset name of the file, UTF-8 when nothing is detected.
	 */
	public static String findCharset(String path) {
		try {
			String charset = UniversalDetector.detectCharset(new File(path));
			// The detector returns null when it cannot decide, and that case falls through to
			// UTF-8.
			if (charset != null) {
				return charset;
			}
		} catch (IOException e) {
			logger.error("charset detection failed : " + path, e);
		}
		return "UTF-8";
	}
}
