package io.github.branonex.whispercpp.ggml;

/**
 * ggml tensor types; only the one WhisperContext names.
 */
public enum GgmlType {
    GGML_TYPE_F16
}
