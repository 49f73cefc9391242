package com.brametix.whisper.subtitle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WhisperJniSubTitleTest {

	@Test
	void readAudioDecodesLittleEndianSamplesInOrder(@TempDir File dir) throws IOException, UnsupportedAudioFileException {
		// 16384, -32768, 1 as little-endian 16-bit samples
		byte[] pcm = { 0x00, 0x40, 0x00, (byte) 0x80, 0x01, 0x00 };
		AudioFormat format = new AudioFormat(16000, 16, 1, true, false);
		File wav = new File(dir, "a.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 3), AudioFileFormat.Type.WAVE, wav);
		assertArrayEquals(new float[] { 0.50002f, -1.00003f, 0.00003f }, WhisperJniSubTitle.readAudio(wav), 0.00001f);
	}
}
