package io.github.branonex.whispercpp.params;

import com.sun.jna.Structure;

/**
 * whisper.cpp's context parameters, held by WhisperContext.
 */
public class WhisperContextParams extends Structure {
}
