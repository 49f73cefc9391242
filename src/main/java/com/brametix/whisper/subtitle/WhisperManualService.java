/*
 * Transcribes one time range of a video with the external whisper executable and merges the result
 * into the video's SRT file. prepareAudio extracts audio from startSec for durationSec seconds,
 * splits it into numbered WAV files and fills audioNameList. runWhisper passes every split to a
 * single process run and turns its progress output into monitor work. readJson reads each split's
 * JSON output and tags each entry with the start offset, split index and split length.
 * makeSubtitle then writes the entries through writeSrtFile, which first drops existing cues that
 * start or end inside the range. The steps share audioNameList and the superclass fields, so they
 * must run in that order.
 */
package com.brametix.whisper.subtitle;

import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;
import com.brametix.util.file.FileUtil;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.noop.subtitle.model.SubtitleCue;
import fr.noop.subtitle.srt.SrtCue;
import fr.noop.subtitle.srt.SrtObject;
import fr.noop.subtitle.srt.SrtParser;
import fr.noop.subtitle.srt.SrtWriter;
import fr.noop.subtitle.util.SubtitlePlainText;
import fr.noop.subtitle.util.SubtitleTextLine;
import fr.noop.subtitle.util.SubtitleTimeCode;
import fr.noop.subtitle.util.SubtitleUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.bramp.ffmpeg.io.ProcessUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.mozilla.universalchardet.UnicodeBOMInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhisperManualService extends WhisperService {
	private static final Logger logger = LoggerFactory.getLogger(WhisperManualService.class);

	/**
	 * Offset in seconds into the video where extraction begins; readJson also stamps it on every
	 * transcription entry.
	 */
	int startSec = 0;
	/**
	 * Length in seconds of the processed range; together with startSec it sets the millisecond
	 * window whose old cues writeSrtFile removes.
	 */
	int durationSec = -1;

	public WhisperManualService(WhisperModelType whisperModelType, LanguageType langType, boolean korTrans, boolean orgSrtKeep, int startSec, int durationSec) {
		super(whisperModelType, langType, korTrans, orgSrtKeep);

		this.startSec = startSec;
		this.durationSec = durationSec;
	}

	@Override
	protected boolean prepareAudio(IProgressMonitor monitor) throws InterruptedException {
		// Two units of work: one for extraction and one for splitting.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
		subMonitor.subTask("영상에서 오디오를 추출하고 있습니다..");
		// 오디오 추출
		String audioPath = AudioExtract.audioExtract(mFile, WHISPER_DIR_PATH, startSec, durationSec);

		if(Utils.isEmpty(audioPath)) {
			logger.error("audio file failed : " + audioPath);
			return false;
		}

		subMonitor.worked(1);

		//오디오 split
		String splitPrefixName = AudioExtract.splitAudio(audioPath, audio_split_sec);

		// Split files are named prefix_000.wav, prefix_001.wav and so on; collection stops at the
		// first missing index or after 400 files, so a gap at _002 keeps only _000 and _001.
		for(int i=0; i < 400; i++) {
			String splitFileName = splitPrefixName + "_%03d.wav".formatted(i);
			File splitFile = new File(WHISPER_DIR_PATH, splitFileName);
			if(!splitFile.exists()) break;
			audioNameList.add(splitFileName);
		}  // end. for split

		subMonitor.worked(1);
		subMonitor.done();

		// 오디오 추출 및 분리 체크
		if(Utils.isEmpty(audioNameList)) return false;

		return true;
	}

	@Override
	protected void runWhisper(IProgressMonitor monitor, int lengthSec) {
		int total = audioNameList.size();
		// Each split gets 100 units so that the percentage from each progress line maps directly
		// onto work.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100 * total);

		subMonitor.subTask("음성을 받아 쓰고 있습니다..");

		int threadNo = 4;
		int pNo = Runtime.getRuntime().availableProcessors();

		// On six or fewer processors 4 threads are used; otherwise the count is processors minus
		// 3, capped at 13, so 8 cores give 5 threads and 20 cores give 13.
		if(pNo > 6) {
			threadNo = pNo - 3;
			if(threadNo > 13) threadNo = 13;
		}

		// Every split file follows one -f, so a single run transcribes them all; -oj makes whisper
		// write the audioName.json files that readJson later opens.
		List<String> cmd = ImmutableList.<String>builder()
			.add(MAIN_EXE_PATH).add("-m").add(modelPath)
			.add("-f").addAll(audioNameList)
			.add("-t").add(String.valueOf(threadNo))
			.add("-bs").add(String.valueOf(beam_size))
			.add("-l").add(langType.getCode())
			.add("-oj").add("-pp")
			.build();

		ProcessBuilder processBuilder = new ProcessBuilder(cmd);
		processBuilder.directory(new File(WHISPER_DIR_PATH));
		// stderr is merged into stdout so that progress lines and transcript lines arrive on the
		// one reader below.
		processBuilder.redirectErrorStream(true);

		processBuilder.environment().put("LANG", "en_US.UTF-8");

		try {
			Process process = processBuilder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));

			String line;

			int prev = 0;
			int fileSeq = 0;
			int current = 0;
			String regex = "\\[(\\d{2}:\\d{2}:\\d{2})\\.\\d{3}\\s*-->\\s*(\\d{2}:\\d{2}:\\d{2})\\.\\d{3}\\]\\s*(.*)";
			Pattern pattern = Pattern.compile(regex);
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
			String lengthFormat = TimeUtils.secondToFormatTime(this.durationSec);

			while ((line = reader.readLine()) != null) {
				// Cancelling destroys the process; the loop keeps reading until the stream closes.
				if(subMonitor.isCanceled()) process.destroy();

				if(Utils.isNotEmpty(line)) {
					//-f 옵션에 따른 파일 시퀀스 추출
					Matcher seqMatcher = SEQ_PTN.matcher(line);
					if(seqMatcher.find()) {
						// The split index from SEQ_PTN's second group stays in effect for the
						// lines that follow until another match replaces it.
						fileSeq = Integer.parseInt(seqMatcher.group(2));
					}

					if(line.contains("progress")) {
						Matcher m = PROCESS_PTN.matcher(line);
						if(m.find()) {
							current = Integer.parseInt(m.group(1));

							// When a new split starts, its percentage drops back toward 0, and
							// prev is simply reset, so each split adds up to 100 units and
							// negative work is never reported.
							if(current > prev) {
								subMonitor.worked(current-prev);
							}

							prev = current;
						}
					} else {
						Matcher matcher = pattern.matcher(line);
						if(matcher.find()) {
							String stime = matcher.group(1);  // 시작시간
							String text = matcher.group(3);  // 텍스트

							// 분할 파일 기준 시간을 전체 기준 시간으로 환산
							LocalTime time = LocalTime.parse(stime, formatter);
							Duration stimeDuration = Duration.between(LocalTime.MIN, time);
							// The timestamp is relative to its split, so the split index times the
							// split length is added; with a 30-second split length, 00:00:12 in
							// split 2 is shown as 00:01:12. The shown time does not include
							// startSec.
							Duration newStimeDuration = stimeDuration.plusSeconds( fileSeq * audio_split_sec);
							LocalTime newTime = LocalTime.MIDNIGHT.plus(newStimeDuration);

							String newSTimeStr = newTime.format(formatter);

							subMonitor.subTask("✍ " + newSTimeStr + " / " + lengthFormat + ": " + text);
						}
					}
				}

				System.out.println(line);
			}

			try {
				// Waits only one second after output ends. A timeout or non-zero exit becomes an
				// IOException that the outer catch logs and rethrows unless the run was cancelled.
				if (ProcessUtils.waitForWithTimeout(process, 1, TimeUnit.SECONDS) != 0) {
					IOException ioe = new IOException("returned non-zero exit status. Check stdout.");
					logger.error("번역 모델 실행 오류 발생: returned non-zero exit status. Check stdout.", ioe);
					throw ioe;
				}
			} catch (TimeoutException e) {
				process.destroy();
				throw new IOException("Timed out waiting for ...  to finish.");
			}
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("Whisper 실행중 오류", e);
			// A failed run stops the job; a cancelled one is reported by the next split.
			if (!subMonitor.isCanceled()) {
				throw new RuntimeException("Whisper 실행중 오류", e);
			}
		}
	}

	@Override
	protected List<TranscriptionData.Transcription> readJson(IProgressMonitor monitor) {
		// Returns null rather than an empty list when prepareAudio produced no splits.
		if(Utils.isEmpty(audioNameList)) return null;
		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		subMonitor.subTask("추출된 자막을 통합하고 있습니다..");

		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		List<TranscriptionData.Transcription> allTransDataList = new LinkedList<>();

		for(String audioName : audioNameList) {
			Matcher m = SEQ_PTN.matcher(audioName);
			int seq = -1;
			if(m.find()) {
				seq = Integer.parseInt(m.group(2));
			}

			String jsonPath = WHISPER_DIR_PATH + File.separator + audioName + ".json";
			File jsonFile = new File(jsonPath);
			// A split is skipped if its JSON is missing or its name carries no sequence number,
			// because its entries could not be placed on the timeline.
			if(!jsonFile.exists() || seq == -1) {
				System.out.println("not found json file : " + jsonPath);
				continue;
			}

			try(BufferedReader br = new BufferedReader(new FileReader(jsonFile))) {
				TranscriptionData transcriptionData = gson.fromJson(br, TranscriptionData.class);
				List<TranscriptionData.Transcription> transcriptionList = transcriptionData.getTranscription();

				String prevStr = "";
				int repeatNo = 0;
				for(TranscriptionData.Transcription trans : transcriptionList) {
					String text = trans.getText();

					// Entries with empty text are dropped before they are tagged and before repeat
					// tracking.
					if(Utils.isEmpty(text)) continue;

					// 시작 오프셋 설정, 구간(seq) 설정, 구간 길이 설정
					trans.setStartOffsetSec(this.startSec);
					trans.setSeq(seq);
					trans.setSplitSec(audio_split_sec);

					trans.setText(Utils.safeString(text));

					if(Utils.isEmpty(prevStr)) {
						prevStr = text;
					} else {
						if(prevStr.equals(text)) {
							repeatNo++;
						} else {
							repeatNo = 0;
							prevStr = text;
						}
					}

					// Entries containing any of these four fixed phrases are left out of the
					// merged list; all other entries are kept in split order.
					if(!trans.getText().contains("ご視聴ありがとうございました") && !trans.getText().contains("(音楽)") && !trans.getText().contains("(音が聞こえたら)") && !trans.getText().contains("[breathing]")) {
						allTransDataList.add(trans);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		subMonitor.worked(1);
		subMonitor.done();

		return allTransDataList;
	}

	@Override
	protected void makeSubtitle(IProgressMonitor monitor, List<TranscriptionData.Transcription> list) {
		if(Utils.isEmpty(list)) return;
		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		subMonitor.subTask("자막을 출력하고 있습니다..");

		// The SRT is written next to the video, with the same name and its extension replaced by
		// .srt.
		String srtFilePath = FileUtil.getExceptExt(mFile.getFilePath()) + ".srt";
		writeSrtFile(list, srtFilePath, korTrans);

		subMonitor.worked(1);
		subMonitor.done();
	}

	@Override
	protected void writeSrtFile(List<TranscriptionData.Transcription> list, String srtFilePath, boolean trans) {
		if(Utils.isEmpty(list)) return;

		// The window is in milliseconds: startSec 60 and durationSec 90 give 60000 to 150000.
		long start = startSec*1000L;
		long end = start + durationSec*1000L;

		SrtObject so = null;
		File srtFile = new File(srtFilePath);

		if(srtFile.exists()) {
			String charset = FileUtil.findCharset(srtFilePath);
			SrtParser sp = new SrtParser(charset);

			// 기존 자막에서 처리 구간에 걸친 자막은 제거
			try (InputStream is = new UnicodeBOMInputStream(new FileInputStream(srtFile)) ) {
				so = sp.parse(is);
				List<SubtitleCue> newCueList = new ArrayList<>();

				List<SubtitleCue> cueList = so.getCues();
				for(SubtitleCue cue : cueList) {
					SubtitleTimeCode st = cue.getStartTime();
					SubtitleTimeCode et = cue.getEndTime();

					// Both bounds are inclusive, so with the window above, a cue from 140000 to
					// 155000 is dropped because its start lies inside it.
					if((st.getTime() >= start && st.getTime() <= end) || (et.getTime() >= start && et.getTime() <= end)) {
						continue;
					}
					newCueList.add(cue);
				}

				so.setCues(newCueList);
			} catch (Exception e) {
				e.printStackTrace();
				// Rewriting a subtitle that could not be read would lose all of its cues.
				logger.error("기존 자막 읽기 오류 : " + srtFilePath, e);
				return;
			}
		}

		// If no file exists, only the new cues are written.
		if(so == null) {
			so = new SrtObject();
		}

		for (TranscriptionData.Transcription subtitle : list) {
			String text = subtitle.getTransText();
			// korTrans chooses translated text; entries whose chosen text is empty, such as an
			// untranslated one, produce no cue.
			if(!trans) {
				text = subtitle.getText();
			}

			if (Utils.isEmpty(text)) continue;

			SrtCue cue = new SrtCue();
			cue.setStartTime(new SubtitleTimeCode(subtitle.getFrom()));
			cue.setEndTime(new SubtitleTimeCode(subtitle.getTo()));

			SubtitleTextLine line = new SubtitleTextLine();
			line.addText(new SubtitlePlainText(text));
			cue.addLine(line);
			so.addCue(cue);
		}

		// 자막 정렬
		SubtitleUtils.sortSubtitleCues(so.getCues());

		try (OutputStream os = new FileOutputStream(srtFilePath)) {
			// The output is always UTF-8, whatever charset was detected when the old file was
			// read.
			SrtWriter sw = new SrtWriter("UTF-8");
			sw.write(so, os);
		} catch (Exception ex) {
			System.err.println("파일 쓰기 중 오류 발생: " + ex.getMessage());
			logger.error("자막쓰기중 오류발생", ex);
		}
	}

	/**
	 * Runs readJson and korTransText on 46 split names (_000 to _045) with a Tiny Japanese model,
	 * startSec 60 and durationSec 90, using a fixed local directory.
	 */
	public static void main(String[] args) {
		DEPEND_FILE_CHECKED = true;

		WhisperManualService s = new WhisperManualService(WhisperModelType.Tiny, LanguageType.Japanese, true, true, 60, 90);

		List<String> audioNameList = new ArrayList<String>();
		for(int i=0; i <= 45; i++) {
			String audioName = "1722951032535_%03d.wav".formatted(i);
			audioNameList.add(audioName);
		}

		s.setForTestJson("C:\\Users\\Administrator\\AppData\\Local\\Temp\\whispercpp", audioNameList);
		List<TranscriptionData.Transcription> list = s.readJson(null);

		s.korTransText(null, list);
	}  // end. main
}
