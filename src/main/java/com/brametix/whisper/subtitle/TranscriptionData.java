/*
 * Gson model of the JSON that whisper.cpp writes for one audio piece: each entry has millisecond
 * offsets relative to that piece, plus its text. After parsing, callers set the piece's sequence
 * number, the piece length and the section start, so getFrom and getTo give positions on the whole
 * video's timeline. getTransText falls back to the original text, so output can always use it.
 */
package com.brametix.whisper.subtitle;

import com.brametix.util.TimeUtils;

import java.util.List;

/**
 * The JSON file that whisper.cpp's command-line program writes with -oj next to each piece.
 */
public class TranscriptionData {

	private List<Transcription> transcription;

	public List<Transcription> getTranscription() {
		return transcription;
	}

	public static class Offsets {
		/**
		 * Filled by Gson from the "from" and "to" keys; these are milliseconds within the piece.
		 */
		long from;
		long to;
	}

	public static class Transcription {
		private Offsets offsets;
		private String text;

		/**
		 * transient, so Gson neither reads nor writes these fields.
		 */
		private transient String transText;
		private transient int seq;
		private transient int splitSec;
		private transient int startOffsetSec;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		/**
		 * The translation, or the original text when none was set.
		 */
		public String getTransText() {
			return transText != null ? transText : text;
		}

		public void setTransText(String transText) {
			this.transText = transText;
		}

		public void setSeq(int seq) {
			this.seq = seq;
		}

		public void setSplitSec(int splitSec) {
			this.splitSec = splitSec;
		}

		public void setStartOffsetSec(int startOffsetSec) {
			this.startOffsetSec = startOffsetSec;
		}

		/**
		 * Where this piece starts on the whole video's timeline, in ms.
		 */
		private long pieceStartMs() {
			// With seq 2, splitSec 600 and startOffsetSec 30, this gives (1200 + 30) * 1000 =
			// 1,230,000 ms; the long cast keeps the product from overflowing int.
			return (seq * (long) splitSec + startOffsetSec) * 1000L;
		}

		public long getFrom() {
			return offsets.from + pieceStartMs();
		}

		public long getTo() {
			return offsets.to + pieceStartMs();
		}

		public String getFromStr() {
			// SRT uses a comma before the milliseconds: 3723004 gives "01:02:03,004".
			return TimeUtils.toSecondDetailFromMills(getFrom()).replace('.', ',');
		}

		public String getToStr() {
			return TimeUtils.toSecondDetailFromMills(getTo()).replace('.', ',');
		}
	}
}
