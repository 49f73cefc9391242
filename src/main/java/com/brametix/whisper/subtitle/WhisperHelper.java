/*
 * Supporting steps for a whisper job: random names for temporary files, copying bundled programs
 * into a working folder, fetching model files into ~/.brametix/models, and totalling the marked
 * sections of a video. Every step is static and keeps no state except the shared random source.
 */
package com.brametix.whisper.subtitle;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.WhisperModelType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;

import org.eclipse.swt.graphics.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhisperHelper {

	private static final Logger logger = LoggerFactory.getLogger(WhisperHelper.class);
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Letters only: digits stay reserved for the _NNN.wav piece index.
	 */
	public static String generateRandomString(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			// Each of the n characters is drawn uniformly from the 52 letters by SecureRandom.
			sb.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
		}
		return sb.toString();
	}

	/**
	 * Copies the bundled program file into dir when it is not there yet.
	 */
	public static boolean extractBinary(String dir, String name) throws IOException {
		File file = new File(dir, name);
		// An existing file is never overwritten, so a copy from an earlier run is reused as is.
		if (!file.exists()) {
			try (InputStream is = WhisperHelper.class.getResourceAsStream("/" + name)) {
				if (is == null) {
					throw new IOException("bundled file not found : " + name);
				}
				Files.copy(is, file.toPath());
			}
		}
		// Also applied to a file that already existed; the result of setExecutable is not checked.
		file.setExecutable(true);
		return file.exists();
	}

	/**
	 * The model file under ~/.brametix/models, downloaded first when it is not there.
	 */
	public static String getModelPath(WhisperModelType type) {
		File dir = new File(System.getProperty("user.home"), ".brametix/models");
		File file = new File(dir, type.getFileName());
		if (!file.exists()) {
			dir.mkdirs();
			// Downloads into a .part file and moves it into place only when complete, so an
			// interrupted download never sits under the final name, where a later call would take
			// it as finished.
			File part = new File(dir, type.getFileName() + ".part");
			String url = type.getDownloadUrl();
			logger.info("모델 다운로드 : " + url);
			try (InputStream is = new URL(url).openStream()) {
				Files.copy(is, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
				Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				logger.error("모델 다운로드 실패 : " + url, e);
				// After a failure, the path of the file is still returned even though the file is
				// not there.
				part.delete();
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * x: the number of marked timeline sections, y: their total length in seconds.
	 */
	public static Point getTimelineInfo(MovieFileEntity mFile) {
		Point info = new Point(0, 0);
		if (mFile == null) {
			return info;
		}
		for (MovieFileEntity.Timeline timeline : mFile.getTimelines()) {
			info.x++;
			// Sections 0-3 and 10-25 give x = 2 and y = 3 + 15 = 18.
			info.y += timeline.endSec() - timeline.startSec();
		}
		return info;
	}
}
