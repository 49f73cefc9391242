/*
 * Standalone test of transcription with the whisper-jni bindings: it loads a local model file,
 * decodes a 16-bit mono wav into floats and prints each recognised segment. The two readers differ
 * in method: readAudio builds each little-endian sample from its bytes by hand, while
 * readJFKFileSamples reads through a little-endian ShortBuffer and clamps the result to [-1, 1].
 * main uses only readAudio.
 */
package com.brametix.whisper.subtitle;

import io.github.givimad.whisperjni.WhisperContext;
import io.github.givimad.whisperjni.WhisperFullParams;
import io.github.givimad.whisperjni.WhisperJNI;
import io.github.givimad.whisperjni.WhisperSamplingStrategy;
import io.github.givimad.whisperjni.WhisperState;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Path;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class WhisperJniSubTitle {
	
    /**
     * Local model file and test wav that main works on.
     */
    private static Path testModelPath = Path.of("E:\\whisper-java\\whisper-cpp\\ggml-kotoba-whisper-v1.0.bin");
    static Path samplePath = Path.of("E:\\1722768688441_000.wav");
    private static WhisperJNI whisper;
    
    /**
     * Reads as many bytes as available() reports with a single read call, and treats -1 as an
     * empty file.
     */
    private static float[] readJFKFileSamples(File wavFile) throws UnsupportedAudioFileException, IOException {
        AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(wavFile);
        // 2 bytes per sample, single channel
        ByteBuffer captureBuffer = ByteBuffer.allocate(audioInputStream.available());
        // The order must be set before asShortBuffer, because the short view takes the byte order
        // in effect when it is created.
        captureBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int read = audioInputStream.read(captureBuffer.array());
        if (read == -1) {
            throw new IOException("Empty file");
        }
        // short buffer covering all samples
        ShortBuffer shortBuffer = captureBuffer.asShortBuffer();
        float[] samples = new float[captureBuffer.capacity() / 2];
        int i = 0;
        while (shortBuffer.hasRemaining()) {
            short x = shortBuffer.get();
            // Scales by 32767 and clamps, so -32768 maps to -1.00003 and is clamped to -1.
            float audioSample = Float.max(-1f, Float.min(((float) x / Short.MAX_VALUE), 1f));
            samples[i++] = audioSample;
        }
        return samples;
    }
    
    /**
     * The samples must be 16-bit little-endian mono. Try-with-resources closes the stream even
     * when decoding throws.
     */
    public static float[] readAudio(File file) throws IOException, UnsupportedAudioFileException {
	    try (AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file)) {
	        byte[] bytes = new byte[audioInputStream.available()];
	        float[] floats = new float[bytes.length / 2];
	        audioInputStream.read(bytes);
	        for (int i = 0, j = 0; i < bytes.length; i += 2, j++) {
	            // The high byte keeps its sign and the low byte is masked to unsigned: bytes 0x00,
	            // 0x40 give 16384, which is about 0.5 after scaling.
	            int intSample = (bytes[i + 1] << 8) | (bytes[i] & 0xff);
	            floats[j] = intSample / (float) Short.MAX_VALUE;
	        }
	        return floats;
	    }
    }

	public static void main(String[] args) {
		try {
	        // reads a local wav file (PCM_S16LE, 16 kHz, 1 channel) as the test sample
	        WhisperJNI.LoadOptions loadOptions = new WhisperJNI.LoadOptions();
	        // A logger is passed in while the native library loads; setLibraryLogger(null) right
	        // after sets the library's runtime logger to null.
	        loadOptions.logger = System.out::println;
	        
	        
	        WhisperJNI.loadLibrary(loadOptions);
	        WhisperJNI.setLibraryLogger(null);
	        whisper = new WhisperJNI();
	        float[] samples = readAudio(samplePath.toFile());

	        // we will transcribe with no managed state using initNoState
	        try (WhisperContext ctx = whisper.initNoState(testModelPath);
	             WhisperState state = whisper.initState(ctx)) {
	            // default params
	            WhisperFullParams params = new WhisperFullParams(WhisperSamplingStrategy.GREEDY);
	            // customize params
	            params.language =  "ja";
	            params.printProgress = true;
	            params.printRealtime = true;
	            params.beamSearchBeamSize=5;
	            // The context is created without state, and a separate WhisperState holds the
	            // decode results. The segment getters must be called on that same state.
	            int result = whisper.fullWithState(ctx, state, params, samples, samples.length);
	            // A non-zero return code means transcription failed, and it is raised as an
	            // exception so that no segments are read.
	            if (result != 0) {
	                throw new RuntimeException("Transcription failed with code " + result);
	            }
	            int numSegments = whisper.fullNSegmentsFromState(state);
	            System.out.println("Number of segments: " + numSegments);
	            for (int i = 0; i < numSegments; i++) {
	                // Each segment gives its start and end timestamps plus its text, and all three
	                // are printed on one line.
	                float t0 = whisper.fullGetSegmentTimestamp0FromState(state, i);
	                float t1 = whisper.fullGetSegmentTimestamp1FromState(state, i);
	                String text = whisper.fullGetSegmentTextFromState(state, i);
	                System.out.printf("%d: [%f - %f] %s%n", i, t0, t1, text);
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	}

}
