/*
 * Holds one process-wide settings object whose subtitle section is read from
 * ~/.brametix/config.json on the first instance() call and written back by save(). Gson serializes
 * the whole ConfigManager, so the file holds a single "subtitle" object with the three string
 * fields. Callers change those fields directly and must call save() to keep them. A missing,
 * unreadable or malformed file leaves the defaults (all fields null) and is only logged.
 */
package com.brametix.conf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings kept in a JSON file in the user's home folder, read on first use.
 */
public class ConfigManager {

	private static final Logger logger = LoggerFactory.getLogger(ConfigManager.class);
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static ConfigManager instance;

	public static class SubtitleConfig {
		public String ai_langType;
		public String ai_modelType;
		public String ai_extractType;
	}

	private SubtitleConfig subtitle = new SubtitleConfig();

	public static synchronized ConfigManager instance() {
		if (instance == null) {
			// Assigned before the file is read, so a read failure still leaves a usable instance
			// with default fields.
			instance = new ConfigManager();
			File file = configFile();
			if (file.exists()) {
				try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
					ConfigManager read = GSON.fromJson(reader, ConfigManager.class);
					// An empty file makes Gson return null, and a JSON null subtitle would wipe
					// the defaults; both keep the fresh SubtitleConfig.
					if (read != null && read.subtitle != null) {
						instance.subtitle = read.subtitle;
					}
				} catch (Exception e) {
					logger.error("설정 읽기 오류 : " + file, e);
				}
			}
		}
		return instance;
	}

	private static File configFile() {
		return new File(System.getProperty("user.home"), ".brametix/config.json");
	}

	public SubtitleConfig subtitleConfig() {
		return subtitle;
	}

	public void save() {
		File file = configFile();
		// Creates ~/.brametix on the first save; if that fails, the write below throws and is
		// logged.
		file.getParentFile().mkdirs();
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			// Static fields are not serialized, so the output is just {"subtitle": {...}}.
			GSON.toJson(this, writer);
		} catch (IOException e) {
			logger.error("설정 저장 오류 : " + file, e);
		}
	}
}
