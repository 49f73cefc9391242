/*
 * A JNA Structure grouping load and start timings, weight and intermediate GGML types that both
 * default to F16, references to the model, vocabulary and state, a model path and context
 * parameters.
 */
package io.github.ggerganov.whispercpp;

import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import io.github.ggerganov.whispercpp.ggml.GgmlType;
import io.github.ggerganov.whispercpp.params.WhisperContextParams;

public class WhisperContext extends Structure
{
    int t_load_us  = 0;
    int t_start_us = 0;

    GgmlType wtype = GgmlType.GGML_TYPE_F16; // weight type (FP32 / FP16 / QX)
    GgmlType itype = GgmlType.GGML_TYPE_F16; // intermediate type (FP32 or FP16)

    public PointerByReference model;
    public PointerByReference vocab;
    public /*whisper_state * */PointerByReference state;

    String path_model;

    WhisperContextParams params;

}
