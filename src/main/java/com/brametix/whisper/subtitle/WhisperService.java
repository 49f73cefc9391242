/*
 * Builds subtitle files for a movie by extracting its audio, running an external
 * speech-recognition executable over the audio chunks, and turning the executable's JSON output
 * into SRT files. Static fields hold the working directory and executable path, which all
 * instances share; instance fields carry the state of one job from step to step. runJob sets the
 * order inside a progress dialog: prepareAudio fills fullAudioPath and audioNameList, runWhisper
 * uses them, readJson merges the JSON, then optional original SRT, translation and the main SRT
 * follow. detectLang reuses prepareAudio but runs the executable once on the whole audio. The
 * model type chooses the chunk length and beam size.
 */
package com.brametix.whisper.subtitle;

import com.brametix.core.trans.GoogleTranslator;
import com.brametix.core.trans.TransResult;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;
import com.brametix.util.TimeUtils;
import com.brametix.util.Utils;
import com.brametix.util.benchmark.BenchmarkTimer;
import com.brametix.util.file.FileUtil;
import com.brametix.util.thread.ThreadUtil;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhisperService {

	private static final Logger logger = LoggerFactory.getLogger(WhisperService.class);

	/**
	 * Set true only when both binaries were extracted and the executable path is known; while it
	 * is false, detectLang and runJob throw.
	 */
	static boolean DEPEND_FILE_CHECKED = false;
	static String WHISPER_DIR_PATH = "";
	static String MAIN_EXE_PATH = "";

	String modelPath;

	WhisperModelType whisperModelType = WhisperModelType.Tiny;
	LanguageType langType = LanguageType.Japanese;

	boolean korTrans = true;

	boolean orgSrtKeep = false;

	/**
	 * Chunk file names relative to WHISPER_DIR_PATH, appended by prepareAudio in index order and
	 * read by runWhisper and readJson.
	 */
	List<String> audioNameList = new ArrayList<>();

	MovieFileEntity mFile;

	/**
	 * Group 2 is the three-digit chunk index; for example "clip_007.wav" gives 7.
	 */
	static Pattern SEQ_PTN = Pattern.compile("(_)([0-9]{3})(.wav)");
	/**
	 * Group 1 is a percentage of one to three digits, read from the executable's progress lines.
	 */
	static Pattern PROCESS_PTN = Pattern.compile("([0-9]{1,3})(%)");

	/**
	 * Chunk length in seconds, used both to split the audio and to shift each chunk's timestamps
	 * by index times this value.
	 */
	int audio_split_sec = 180;

	int beam_size = 5;

	/**
	 * Stays -1 until a runJob task reaches its end; runJob returns it.
	 */
	long elaspedTimeMs = -1;

	String fullAudioPath = "";

	public WhisperService(WhisperModelType whisperModelType, LanguageType langType, boolean korTrans,
			boolean orgSrtKeep) {
		this.whisperModelType = whisperModelType;
		this.langType = langType;
		this.korTrans = korTrans;
		this.orgSrtKeep = orgSrtKeep;
		// Runs on the first construction, and again on later ones for as long as the flag stays
		// false.
		if (!DEPEND_FILE_CHECKED) {
			checkDepend();
		}

		// Clears every .json and any .wav with a name shorter than 15 characters from the working
		// directory, so readJson cannot pick up JSON left by an earlier run.
		if (Utils.isNotEmpty(WHISPER_DIR_PATH)) {
			File whisperDir = new File(WHISPER_DIR_PATH);
			if (whisperDir.exists()) {
				for (File file : whisperDir.listFiles()) {
					if (file.getName().endsWith(".json")) {
						file.delete();
					}
					if (file.getName().endsWith(".wav")) {
						if (file.getName().length() < 15) {
							file.delete();
						}
					}
				}
			}
		}

		// Larger models get longer chunks and smaller beams; for example Medium gives 600 s chunks
		// and beam 3, and any type not listed falls to 900 s and beam 2.
		if (whisperModelType == WhisperModelType.Tiny) {
			audio_split_sec = 180;
			beam_size = 5;
		} else if (whisperModelType == WhisperModelType.Base) {
			audio_split_sec = 300;
			beam_size = 5;
		} else if (whisperModelType == WhisperModelType.Small) {
			audio_split_sec = 600;
			beam_size = 5;
		} else if (whisperModelType == WhisperModelType.Medium || whisperModelType == WhisperModelType.MediumQ5) {
			audio_split_sec = 600;
			beam_size = 3;
		} else if (whisperModelType == WhisperModelType.LargeJp || whisperModelType == WhisperModelType.LargeJpQ5) {
			audio_split_sec = 1200;
			beam_size = 2;
		} else if (whisperModelType == WhisperModelType.LargeV3Q5) {
			audio_split_sec = 1200;
			beam_size = 2;
		} else {
			audio_split_sec = 900;
			beam_size = 2;
		}

		modelPath = WhisperHelper.getModelPath(whisperModelType);
	}

	/**
	 * Creates "whispercpp" under the JVM temp directory on the first call and purges its JSON and
	 * week-old WAV files, then extracts the DLL and the executable on every call. An IOException
	 * is logged and leaves the flag false.
	 */
	private void checkDepend() {
		if (Utils.isEmpty(WHISPER_DIR_PATH)) {
			File tempDir = new File(System.getProperty("java.io.tmpdir"));
			if (tempDir.exists() == false) {
				throw new RuntimeException("temp dir can not access.");
			}
			File whisperDir = new File(tempDir, "whispercpp");
			if (whisperDir.exists() == false) {
				whisperDir.mkdir();
			}

			WHISPER_DIR_PATH = whisperDir.getAbsolutePath();

			if (whisperDir.exists()) {
				// 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms; the L suffix makes the multiplication
				// by 1000 happen in long.
				long oneWeekAgo = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000L); // 일주일 전 시간 (밀리초 단위)
				for (File file : whisperDir.listFiles()) {
					if (file.getName().endsWith(".json")) {
						file.delete();
					}
					if (file.getName().endsWith(".wav")) {
						if (file.lastModified() < oneWeekAgo) {
							file.delete();
						}
					}
				}
			}
		}

		try {
			// Extraction runs even when the directory path was already known from an earlier
			// instance.
			boolean dllExtracted = WhisperHelper.extractBinary(WHISPER_DIR_PATH, "whisper.dll");
			boolean exeExtracted = WhisperHelper.extractBinary(WHISPER_DIR_PATH, "main.exe");
			if (Utils.isEmpty(MAIN_EXE_PATH)) {
				File file = new File(WHISPER_DIR_PATH, "main.exe");
				if (file.exists()) {
					MAIN_EXE_PATH = file.getAbsolutePath();
				}
			}
			if (dllExtracted && exeExtracted && Utils.isNotEmpty(WHISPER_DIR_PATH) && Utils.isNotEmpty(MAIN_EXE_PATH)) {
				DEPEND_FILE_CHECKED = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("필수 파일 체크중 오류", e);
		}
	}

	LanguageType detectLang = null;

	/**
	 * Returns whatever the dialog task stored in the detectLang field, which stays null if no
	 * output line matched on this instance. A missing video or failed audio preparation throws
	 * inside the task.
	 */
	public LanguageType detectLang(MovieFileEntity mFile) {
		this.mFile = mFile;

		if (DEPEND_FILE_CHECKED == false) {
			throw new RuntimeException("AI 자막 생성 기능을 위한 필수 파일이 누락되었습니다.");
		}

		ThreadUtil.runProgressDialog(monitor -> {

			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
			String msg = "언어 식별중 : " + mFile.getFileFullName();
			subMonitor.setTaskName(msg);

			String videoPath = mFile.getFilePath();
			File videoFile = new File(videoPath);
			if (videoFile.exists() == false) {
				throw new RuntimeException("비디오 파일이 존재하지 않습니다.:" + videoPath);
			}

			SubMonitor aMonitor = subMonitor.split(30);
			boolean audioPrepare = prepareAudio(aMonitor);
			if (audioPrepare == false) {
				throw new RuntimeException("오디오 파일을 만들수 없습니다.");
			}

			SubMonitor bMonitor = subMonitor.split(70);
			bMonitor.subTask("음성의 언어를 식별하고 있습니다.");

			// Detection uses 4 threads, or 8 when more than 10 processors are available.
			int threadNo = 4;
			int pNo = Runtime.getRuntime().availableProcessors();
			if (pNo > 10) {
				threadNo = 8;
			}

			// The executable runs on the whole extracted audio here, not on the chunks.
			List<String> cmd = ImmutableList.<String>builder()//
					.add(MAIN_EXE_PATH)//
					.add("-m").add(modelPath) //
					.add("-f").add(fullAudioPath) //
					.add("-t").add(String.valueOf(threadNo)) // 스레드 수
					.add("-bs").add(String.valueOf(beam_size)) // 빔서치 사이즈
					.add("-dl") //
					.build();

			ProcessBuilder processBuilder = new ProcessBuilder(cmd);
			processBuilder.directory(new File(WHISPER_DIR_PATH));
			processBuilder.redirectErrorStream(true); // 에러 스트림을 표준 출력 스트림으로 리디렉션
			processBuilder.environment().put("LANG", "en_US.UTF-8");

			try {

				Process process = processBuilder.start();
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
				String line;

				// Takes the first line with "language: " followed by two lowercase letters; for
				// example "language: ja" passes "ja" to LanguageType.fromCode, and the loop stops
				// there.
				String regex = "language:\\s([a-z]{2})";
				Pattern pattern = Pattern.compile(regex);

				while ((line = reader.readLine()) != null) {
					if (subMonitor.isCanceled()) {
						process.destroy();
					}

					if (Utils.isNotEmpty(line)) {
						Matcher matcher = pattern.matcher(line);
						if (matcher.find()) {
							detectLang = LanguageType.fromCode(matcher.group(1));
							break; // 원하는 정보를 찾았으므로 루프 종료
						}
					}
				}

				try {
					// Waits at most one second for the process to exit; a non-zero exit or a
					// timeout becomes an IOException that the catch below only logs, so the
					// detected language is still returned.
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
			}
		});

		return detectLang;
	}

	/**
	 * Returns -1 for a null file; otherwise it returns the elapsed milliseconds, which stay -1 if
	 * the task stopped early. The split weights 10, 80, 2, 5 and 3 add up to the 100 units of the
	 * monitor.
	 */
	public long runJob(MovieFileEntity mFile) {
		if (mFile == null) {
			return -1;
		}

		this.mFile = mFile;

		if (DEPEND_FILE_CHECKED == false) {
			throw new RuntimeException("AI 자막 생성 기능을 위한 필수 파일이 누락되었습니다.");
		}

		ThreadUtil.runProgressDialog(monitor -> {

			final BenchmarkTimer bm = new BenchmarkTimer();
			bm.start();

			SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
			String msg = "AI 자막 구성중 : " + mFile.getFileFullName();
			subMonitor.setTaskName(msg);

			String videoPath = mFile.getFilePath();
			File videoFile = new File(videoPath);
			if (videoFile.exists() == false) {
				throw new RuntimeException("비디오 파일이 존재하지 않습니다.:" + videoPath);
			}

			// 1. 오디오 추출 및 파일 분리
			SubMonitor aMonitor = subMonitor.split(10);
			boolean audioPrepare = prepareAudio(aMonitor);
			if (audioPrepare == false) {
				// 에러 발생
				throw new RuntimeException("오디오 파일을 만들수 없습니다.");
			}

			// 2. 위스퍼 실행해서 JSON 파일 생성
			SubMonitor wMonitor = subMonitor.split(80);
			// The video length in seconds is used only for the "time / length" progress text.
			runWhisper(wMonitor, mFile.getVideoLengthFile());

			// 3. JSON 파일 읽어오기 및 시간 데이터 정리
			SubMonitor jMonitor = subMonitor.split(2);
			List<TranscriptionData.Transcription> transList = readJson(jMonitor);
			
			if (orgSrtKeep) {
				// The name is FileUtil.getExceptExt of the video path plus "_", the language code
				// and ".srt"; it is written from the original text before translation replaces
				// anything.
				String srtOrgFilePath = FileUtil.getExceptExt(videoPath) + "_" + langType.getCode() + ".srt";
				writeSrtFile(transList, srtOrgFilePath, false);
			}

			// 4.한글 트랜스
			SubMonitor tMonitor = subMonitor.split(5);
			// Translation must run before makeSubtitle, because with translation on the main .srt is
			// written from the translated text.
			korTransText(tMonitor, transList);

			// 5.자막 파일 생성
			SubMonitor sMonitor = subMonitor.split(3);
			makeSubtitle(sMonitor, transList);

			bm.stop();

			elaspedTimeMs = bm.getMilliseconds();

			System.out.println("걸린 시간 : " + bm.getMilliseconds());

		});

		return elaspedTimeMs;
	}

	/**
	 * Extracts the full audio into the working directory, splits it into audio_split_sec chunks,
	 * then collects prefix_000.wav, prefix_001.wav and so on until the first missing index.
	 * Returns false when extraction gives an empty path or when no chunk is found.
	 */
	protected boolean prepareAudio(IProgressMonitor monitor) throws InterruptedException {

		SubMonitor subMonitor = SubMonitor.convert(monitor, 2);
		subMonitor.subTask("영상에서 오디오를 추출하고 있습니다..");

		// ffmpeg 를 활용 오디오 추출
		fullAudioPath = AudioExtract.audioExtract(mFile, WHISPER_DIR_PATH);
		if (Utils.isEmpty(fullAudioPath)) {
			logger.error("audio file failed : " + fullAudioPath);
			return false;
		}
		subMonitor.worked(1);

		// 분할 저장
		String splitPrefixName = AudioExtract.splitAudio(fullAudioPath, audio_split_sec);
		// A cap of 400 chunks; with 180 s chunks that covers 72,000 s, or 20 hours.
		for (int i = 0; i < 400; i++) {
			String splitFileName = splitPrefixName + "_%03d.wav".formatted(i);
			File splitFile = new File(WHISPER_DIR_PATH, splitFileName);
			if (splitFile.exists() == false) {
				break;
			} else {
				audioNameList.add(splitFileName);
			}
		}

		subMonitor.worked(1);
		subMonitor.done();
		if (Utils.isEmpty(audioNameList)) {
			return false;
		}
		return true;
	}

	/**
	 * Sends all chunks to one process; the monitor gets 100 units per chunk, fed by the
	 * percentages the process prints.
	 */
	protected void runWhisper(IProgressMonitor monitor, int lengthSec) {
		int total = audioNameList.size();
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100 * total);
		subMonitor.subTask("음성을 받아 쓰고 있습니다..");

		int threadNo = 4;
		int pNo = Runtime.getRuntime().availableProcessors();

		// Uses 4 threads up to 6 processors, otherwise processors minus 3; a result of 13 or more
		// becomes 9 below 20 processors and 13 from 20 up. For example, 8 gives 5, 16 gives 9 and
		// 24 gives 13.
		if (pNo > 6) {
			threadNo = pNo - 3; // 3개 적게
			if (threadNo >= 13) {
				if (pNo < 20) {
					threadNo = 9;
				} else {
					threadNo = 13;
				}
			}
		}

		// readJson then expects, in the working directory, one JSON file named after each chunk
		// plus ".json".
		List<String> cmd = ImmutableList.<String>builder()//
				.add(MAIN_EXE_PATH)//
				.add("-m").add(modelPath) //
				.add("-f").addAll(audioNameList) //
				.add("-t").add(String.valueOf(threadNo)) // 스레드 수
				.add("-bs").add(String.valueOf(beam_size)) // 빔서치 사이즈
				.add("-l").add(langType.getCode()) //
				.add("-oj") //
				.add("-pp") // 진행사항 출력
				.build();

		ProcessBuilder processBuilder = new ProcessBuilder(cmd);
		// The working directory lets the relative chunk names resolve.
		processBuilder.directory(new File(WHISPER_DIR_PATH));
		// With stderr merged, the single read loop sees and drains all output.
		processBuilder.redirectErrorStream(true); // 에러 스트림을 표준 출력 스트림으로 리디렉션
		processBuilder.environment().put("LANG", "en_US.UTF-8");

		try {

			Process process = processBuilder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			String line;

			// prev holds the last percentage reported. A drop, such as 90 followed by 5 when the
			// next chunk starts, adds nothing and resets prev, so each chunk adds about 100 units.
			int prev = 0;
			int fileSeq = 0;

			String regex = "\\[(\\d{2}:\\d{2}:\\d{2})\\.\\d{3}\\s*-->\\s*(\\d{2}:\\d{2}:\\d{2})\\.\\d{3}\\]\\s*(.*)";
			Pattern pattern = Pattern.compile(regex);

			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm:ss");
			
			String lengthFormat = TimeUtils.secondToFormatTime(lengthSec);

			while ((line = reader.readLine()) != null) {
				if (subMonitor.isCanceled()) {
					process.destroy();
				}

				if (Utils.isNotEmpty(line)) {

					// 진행파일 추출
					Matcher seqMatcher = SEQ_PTN.matcher(line);
					// fileSeq follows the last chunk name seen, so segment times can be offset to
					// the whole video.
					if (seqMatcher.find()) {
						fileSeq = Integer.parseInt(seqMatcher.group(2));
					}

					if (line.contains("progress")) {
						Matcher m = PROCESS_PTN.matcher(line);
						if (m.find()) {
							int current = Integer.parseInt(m.group(1));
							if (current > prev) {
								subMonitor.worked(current - prev);
							}
							prev = current;
						}
					} else {

						// 현재 진행중인 자막 출력
						Matcher matcher = pattern.matcher(line);
						if (matcher.find()) {
							// Example: 00:01:05 in chunk 2 with 180 s chunks gives 65 + 360 = 425
							// s, shown as 00:07:05; LocalTime wraps past 24 hours.
							String stime = matcher.group(1); // 11:10:45
							String text = matcher.group(3);
							LocalTime time = LocalTime.parse(stime, formatter);
							Duration stimeDuration = Duration.between(LocalTime.MIN, time);
							Duration newStimeDuration  = stimeDuration.plusSeconds(fileSeq * audio_split_sec);
							LocalTime newTime = LocalTime.MIDNIGHT.plus(newStimeDuration);
							String newSTimeStr = newTime.format(formatter);
							subMonitor.subTask("✍ " + newSTimeStr + " / "+ lengthFormat+": " + text);
						}
					}
				}
				System.out.println(line);
			}

			try {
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

	/**
	 * Overwrites the shared static directory for every instance and replaces the chunk list, so
	 * readJson can run on existing files without extraction.
	 */
	public void setForTestJson(String whisperDirPath, List<String> audioNameList) {
		WHISPER_DIR_PATH = whisperDirPath;
		this.audioNameList = audioNameList;
	}

	/**
	 * Returns null when there are no chunks; otherwise it returns the segments of all chunks in
	 * chunk order, each tagged with its index and chunk length so its times can be offset. Names
	 * without _NNN.wav, and chunks without JSON, are skipped with a console message.
	 */
	protected List<TranscriptionData.Transcription> readJson(IProgressMonitor monitor) {
		if (Utils.isEmpty(audioNameList)) {
			return null;
		}

		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		subMonitor.subTask("추출된 자막을 통합하고 있습니다..");

		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		List<TranscriptionData.Transcription> allTransDataList = new LinkedList<>();

		for (String audioName : audioNameList) {

			Matcher m = SEQ_PTN.matcher(audioName);
			int seq = -1;
			if (m.find()) {
				seq = Integer.parseInt(m.group(2));
			}

			String jsonPath = WHISPER_DIR_PATH + File.separator + audioName + ".json";
			File jsonFile = new File(jsonPath);

			// JSON 파일을 읽어옵니다.
			if (jsonFile.exists() && seq != -1) {
				try (BufferedReader br = new BufferedReader(new FileReader(jsonFile));) {
					TranscriptionData transcriptionData = gson.fromJson(br, TranscriptionData.class);

					// 불필요한 문구 제외
					List<TranscriptionData.Transcription> transcriptionList = transcriptionData.getTranscription();

					for (TranscriptionData.Transcription trans : transcriptionList) {
						trans.setSeq(seq);
						trans.setSplitSec(audio_split_sec);
						// The text goes through Utils.safeString before the phrase checks below
						// call contains on it.
						trans.setText(Utils.safeString(trans.getText()));
						// Segments whose text contains any of these four fixed phrases are
						// dropped.
						if (trans.getText().contains("ご視聴ありがとうございました") || //
								trans.getText().contains("(音楽)") || //
								trans.getText().contains("(音が聞こえたら)") || //
								trans.getText().contains("[breathing]") //
						) {

						} else {
							allTransDataList.add(trans);
						}
					}

				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				System.out.println("not found json file : " + jsonPath);
			}
		}

		subMonitor.worked(1);
		subMonitor.done();

		return allTransDataList;

	}

	/**
	 * Does nothing but finish the monitor when korTrans is false. Otherwise it sends the distinct
	 * non-blank trimmed texts, in first-seen order, in one request from the language code to "ko".
	 * It then sets transText only when a lookup returns non-empty text.
	 */
	protected void korTransText(IProgressMonitor monitor, List<TranscriptionData.Transcription> allTransDataList) {
		if (korTrans == false) {
			if (monitor != null) {
				monitor.done();
			}
			return;
		}

		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		subMonitor.subTask("자막을 번역하고 있습니다..");

		List<String> tranTargetList = new ArrayList<>();
		for (TranscriptionData.Transcription transcription : allTransDataList) {
			String text = transcription.getText().trim();
			if (Utils.isEmpty(text)) {
				continue;
			}
			// Duplicates are dropped so that each distinct text is sent only once.
			if (tranTargetList.contains(text)) {
				continue;
			}
			tranTargetList.add(text);
		}

		GoogleTranslator googleTrans = new GoogleTranslator();
		googleTrans.addTargetText(tranTargetList); // 타겟 텍스트 구글에 넣기
		TransResult tranResult = googleTrans.translate(langType.getCode(), "ko"); // 번역 실행

		for (TranscriptionData.Transcription transcription : allTransDataList) {
			String orgText = transcription.getText();
			// The lookup is keyed by the segment's text as stored, not the trimmed form that was
			// sent.
			String kor = tranResult.getTrans(orgText);
			if (Utils.isNotEmpty(kor)) {
				transcription.setTransText(kor);
			}

			System.out.println(orgText + " | " + kor);
		}

		subMonitor.worked(1);
		subMonitor.done();
	}

	/**
	 * Writes the main SRT next to the video, using the translated text when korTrans is on.
	 */
	protected void makeSubtitle(IProgressMonitor monitor, List<TranscriptionData.Transcription> list) {
		if (Utils.isEmpty(list)) {
			return;
		}

		SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		subMonitor.subTask("자막을 출력하고 있습니다..");

		// Same base path as the original-language file, but with no language suffix.
		String srtFilePath = FileUtil.getExceptExt(mFile.getFilePath()) + ".srt";
		writeSrtFile(list, srtFilePath, korTrans);

		subMonitor.worked(1);
		subMonitor.done();

	}

	/**
	 * Numbering counts only the entries written; for example, if the second of three segments has
	 * empty text, the output holds entries 1 and 2. An IOException is logged and may leave a
	 * partial file.
	 */
	protected void writeSrtFile(List<TranscriptionData.Transcription> list, String srtFilePath, boolean trans) {
		if (Utils.isEmpty(list)) {
			return;
		}

		// FileWriter overwrites any existing file and uses the platform default charset.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(srtFilePath))) {
			int i = 1;
			for (TranscriptionData.Transcription subtitle : list) {
				// With trans on, segments that were never translated have empty transText and are
				// skipped.
				String text = subtitle.getTransText();
				if (!trans) {
					text = subtitle.getText();
				}
				if (Utils.isEmpty(text)) {
					continue;
				}

				writer.write(String.valueOf(i++)); // 1. 자막 인식 번호 작성
				writer.newLine();

				// 2. 시간 정보 작성
				writer.write(subtitle.getFromStr() + " --> " + subtitle.getToStr());
				writer.newLine();

				 // 3. 자막 텍스트 작성
				writer.write(text);
				writer.newLine();

				// 4. 빈 줄 추가
				writer.newLine();
			}
		} catch (IOException ex) {
			System.err.println("파일 쓰기 중 오류 발생: " + ex.getMessage());
			logger.error("자막쓰기중 오류발생", ex);
		}

	}

	/**
	 * Sets the flag to skip checkDepend, builds 46 chunk names (indexes 000 to 045) and reads and
	 * translates their existing JSON; it writes no SRT.
	 */
	public static void main(String[] args) {
		DEPEND_FILE_CHECKED = true;
		WhisperService s = new WhisperService(WhisperModelType.Tiny, LanguageType.Japanese, true, true);
		List<String> audioNameList = new ArrayList<>();
		for (int i = 0; i <= 45; i++) {
			String audioName = "1722951032535_%03d.wav".formatted(i);
			audioNameList.add(audioName);
		}
		s.setForTestJson("C:\\Users\\Administrator\\AppData\\Local\\Temp\\whispercpp", audioNameList);
		List<TranscriptionData.Transcription> list = s.readJson(null);
		s.korTransText(null, list);
	}
}
