/*
 * Lazily builds one FFmpeg and one FFprobe wrapper per process, each around the program path that
 * Loader.load extracts from the bundled classes. The synchronized getters ensure each wrapper is
 * built only once.
 */
package com.brametix.javacv.ffmpeg;

import java.io.IOException;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFprobe;

import org.bytedeco.javacpp.Loader;

/**
 * Shared wrappers over the ffmpeg and ffprobe programs that org.bytedeco:ffmpeg ships.
 */
public class FFMpegInstance {

	private static FFmpeg ffmpeg;
	private static FFprobe ffprobe;

	public static synchronized FFmpeg getFFMpeg() throws IOException {
		if (ffmpeg == null) {
			// Loader.load gives the path of the extracted program, which the wrapper runs.
			ffmpeg = new FFmpeg(Loader.load(org.bytedeco.ffmpeg.ffmpeg.class));
		}
		return ffmpeg;
	}

	public static synchronized FFprobe getFFProbe() throws IOException {
		if (ffprobe == null) {
			ffprobe = new FFprobe(Loader.load(org.bytedeco.ffmpeg.ffprobe.class));
		}
		return ffprobe;
	}
}
