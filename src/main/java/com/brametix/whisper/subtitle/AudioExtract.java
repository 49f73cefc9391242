/*
 * Uses ffmpeg to turn a movie into a cached 16 kHz mono 16-bit PCM wav, to cut a time range from
 * that wav, or to split a wav into fixed-length segments. The range cut calls the full-wav method
 * first, so every cut comes from the cached file and not from the movie. Failures are printed
 * rather than thrown.
 */
package com.brametix.whisper.subtitle;

import com.brametix.entity.MovieFileEntity;
import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;

import java.io.File;

import net.bramp.ffmpeg.FFmpeg;
import net.bramp.ffmpeg.FFmpegExecutor;
import net.bramp.ffmpeg.builder.FFmpegBuilder;

public class AudioExtract {

	/**
	 * Cuts a range from the full-length mono wav. Returns null when that full wav or the cut cannot
	 * be produced.
	 */
	public static String audioExtract(MovieFileEntity mFile, String whisperDirPath, int startSec, int durationSec) {
		// Builds or reuses the full wav named after the file UUID; a null or empty result stops
		// the cut.
		String fullAudioPath = audioExtract(mFile, whisperDirPath);
		System.out.println("fullAudioPath:" + fullAudioPath);
		if (Utils.isEmpty(fullAudioPath)) {
			return null;
		}
		// The millisecond timestamp name keeps repeated cuts in the same directory from
		// overwriting each other.
		String outputPath = whisperDirPath + File.separator + System.currentTimeMillis() + ".wav";

		try {

			// Both bounds are absolute seconds: startSec 90 with durationSec 180 gives a start at
			// 90 s and an end at 270 s.
			String start = TimeUtils.toSecondDetailFromMills(startSec * 1000L);
			String to = TimeUtils.toSecondDetailFromMills((startSec + durationSec) * 1000L);
			System.out.println(start + "," + to);
			FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();

			// -ss sits before the input and -to after it. -c copy copies the PCM samples without
			// re-encoding them.
			FFmpegBuilder builder = new FFmpegBuilder().addExtraArgs("-ss", start).overrideOutputFiles(true)
					.addInput(fullAudioPath).addExtraArgs("-to", to).addOutput(outputPath)// 지속시간 설정
					.addExtraArgs("-c", "copy").done();

			FFmpegExecutor executor = new FFmpegExecutor(ffmpeg);

			executor.createJob(builder).run();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return outputPath;
	}

	public static String audioExtract(MovieFileEntity mFile, String whisperDirPath) {
		// The UUID-named file acts as a cache, and an existing file is returned without running
		// ffmpeg.
		String outputPath = whisperDirPath + File.separator + mFile.getFileUUID() + ".wav";
		File file = new File(outputPath);
		if (file.exists()) {
			return outputPath;
		}
		try {
			FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();

			FFmpegBuilder builder = new FFmpegBuilder().addInput(mFile.getFilePath()).addOutput(outputPath)
					.addExtraArgs("-ar", "16000").addExtraArgs("-ac", "1").addExtraArgs("-c:a", "pcm_s16le").done();

			FFmpegExecutor executor = new FFmpegExecutor(ffmpeg);

			executor.createJob(builder).run();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The result depends on whether the output file exists after the run, not on whether the
		// job threw.
		if (file.exists()) {
			return outputPath;
		} else {
			return null;
		}
	}

	public static String splitAudio(String audioFilePath, int sec) {
		// Segments are written next to the input as prefix_NNN.wav, and only the random prefix is
		// returned, for callers to find them. It is returned even when ffmpeg fails.
		String audioFilePrefixName = WhisperHelper.generateRandomString(3);
		
		File file = new File(audioFilePath);
		String dirPath = file.getParent();
		String outputPath = dirPath + File.separator + audioFilePrefixName + "_%3d.wav";

		try {
			FFmpeg ffmpeg = FFMpegInstance.getFFMpeg();

			FFmpegBuilder builder = new FFmpegBuilder().addInput(audioFilePath).addOutput(outputPath).setFormat("segment") // 분할 포맷 설정
					.addExtraArgs("-segment_time", String.valueOf(sec)) // 분할 시간 설정
					.addExtraArgs("-c", "copy").done();
			FFmpegExecutor executor = new FFmpegExecutor(ffmpeg);

			executor.createJob(builder).run();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return audioFilePrefixName;
	}

}
