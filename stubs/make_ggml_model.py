#!/usr/bin/env python3
# Stand-in model maker: no registry serves a whisper model, so this writes a tiny ggml whisper model
# with random weights in the layout that whisper.cpp (as bundled in whisper-jni 1.6.1) loads: magic,
# hparams, mel filters, vocabulary, then each tensor with the name and shape whisper.cpp expects.
# Widths are small, the vocabulary size is the multilingual one. What it transcribes is noise.
# Usage: python3 stubs/make_ggml_model.py OUTPUT.bin
import random
import struct
import sys

N_VOCAB = 51865          # multilingual
N_AUDIO_CTX = 1500       # 30 s of audio after the encoder's stride-2 convolution
N_TEXT_CTX = 448
N_STATE = 64
N_HEAD = 2
N_LAYER = 4
N_MELS = 80
N_FFT = 201
BASE_TOKENS = 50257      # tokens stored in the file; whisper.cpp adds the special ones
F32, F16 = 0, 1

rng = random.Random(0)


def values(n, scale):
    pool = [rng.uniform(-scale, scale) for _ in range(4099)]
    return [pool[i % len(pool)] for i in range(n)]


def letter_word(n):
    word = ""
    while True:
        word += "abcdefghijklmnopqrstuvwxyz"[n % 26]
        n //= 26
        if n == 0:
            return word


def tensor(out, name, ne, ttype, scale=0.05, fill=None):
    n = 1
    for d in ne:
        n *= d
    data = [fill] * n if fill is not None else values(n, scale)
    name_bytes = name.encode()
    out.write(struct.pack("<iii", len(ne), len(name_bytes), ttype))
    out.write(struct.pack("<%di" % len(ne), *ne))
    out.write(name_bytes)
    out.write(struct.pack("<%d%s" % (n, "e" if ttype == F16 else "f"), *data))


def norm(out, prefix, n):
    tensor(out, prefix + ".weight", [n], F32, fill=1.0)
    tensor(out, prefix + ".bias", [n], F32, fill=0.0)


def linear(out, prefix, n_in, n_out, bias=True):
    tensor(out, prefix + ".weight", [n_in, n_out], F16)
    if bias:
        tensor(out, prefix + ".bias", [n_out], F32)


def block(out, prefix, cross):
    attns = ["attn", "cross_attn"] if cross else ["attn"]
    for attn in attns:
        norm(out, prefix + "." + attn + "_ln", N_STATE)
        linear(out, prefix + "." + attn + ".query", N_STATE, N_STATE)
        linear(out, prefix + "." + attn + ".key", N_STATE, N_STATE, bias=False)
        linear(out, prefix + "." + attn + ".value", N_STATE, N_STATE)
        linear(out, prefix + "." + attn + ".out", N_STATE, N_STATE)
    norm(out, prefix + ".mlp_ln", N_STATE)
    linear(out, prefix + ".mlp.0", N_STATE, 4 * N_STATE)
    linear(out, prefix + ".mlp.2", 4 * N_STATE, N_STATE)


def main(path):
    with open(path, "wb") as out:
        out.write(struct.pack("<I", 0x67676D6C))
        out.write(struct.pack("<11i", N_VOCAB, N_AUDIO_CTX, N_STATE, N_HEAD, N_LAYER,
                              N_TEXT_CTX, N_STATE, N_HEAD, N_LAYER, N_MELS, F16))
        out.write(struct.pack("<ii", N_MELS, N_FFT))
        out.write(struct.pack("<%df" % (N_MELS * N_FFT), *[abs(v) for v in values(N_MELS * N_FFT, 0.02)]))
        out.write(struct.pack("<i", BASE_TOKENS))
        for i in range(BASE_TOKENS):
            # Distinct letter tokens, every other one with a leading space; 220 is the lone space
            # that whisper.cpp suppresses at the start of a segment.
            word = " " if i == 220 else " " * (i % 2) + letter_word(i // 2)
            out.write(struct.pack("<I", len(word)) + word.encode())

        tensor(out, "encoder.positional_embedding", [N_STATE, N_AUDIO_CTX], F32)
        tensor(out, "encoder.conv1.weight", [3, N_MELS, N_STATE], F16)
        tensor(out, "encoder.conv1.bias", [1, N_STATE], F32)
        tensor(out, "encoder.conv2.weight", [3, N_STATE, N_STATE], F16)
        tensor(out, "encoder.conv2.bias", [1, N_STATE], F32)
        norm(out, "encoder.ln_post", N_STATE)
        for i in range(N_LAYER):
            block(out, "encoder.blocks.%d" % i, cross=False)

        tensor(out, "decoder.positional_embedding", [N_STATE, N_TEXT_CTX], F32)
        tensor(out, "decoder.token_embedding.weight", [N_STATE, N_VOCAB], F16)
        norm(out, "decoder.ln", N_STATE)
        for i in range(N_LAYER):
            block(out, "decoder.blocks.%d" % i, cross=True)


if __name__ == "__main__":
    main(sys.argv[1])
