package io.github.ggerganov.whispercpp.params;

import com.sun.jna.Structure;

/**
 * Stand-in for the whisper.cpp Java bindings' context parameters (not in the published 1.4.0),
 * held by WhisperContext.
 */
public class WhisperContextParams extends Structure {
}
