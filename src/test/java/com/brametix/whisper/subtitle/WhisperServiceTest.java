package com.brametix.whisper.subtitle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brametix.TestSupport;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WhisperServiceTest {

	static HttpServer server;
	static final Map<String, Integer> requests = new ConcurrentHashMap<>();

	@BeforeAll
	static void startServer() throws IOException {
		server = TestSupport.serve(exchange -> {
			String text = TestSupport.queryText(exchange);
			String key = text == null ? exchange.getRequestURI().getPath() : text;
			requests.merge(key, 1, Integer::sum);
			if (key.endsWith("ggml-medium.bin") || key.equals("fail me")) {
				TestSupport.reply(exchange, 500, "error");
			} else if (text == null) {
				TestSupport.reply(exchange, 200, "model " + key);
			} else {
				// the translation comes back in two chunks
				TestSupport.reply(exchange, 200, "[[[\"KO(\",\"" + key + "\",null,null,1],[\"" + key + ")\",\"\",null,null,1]],null,\"ja\"]");
			}
		});
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	static String writePiece(String name, String entries) throws IOException {
		Files.writeString(new File(WhisperService.WHISPER_DIR_PATH, name + ".json").toPath(),
				"{\"result\":{\"language\":\"ja\"},\"transcription\":[" + entries + "]}");
		return name;
	}

	static String entry(long from, long to, String text) {
		return "{\"timestamps\":{\"from\":\"x\",\"to\":\"y\"},\"offsets\":{\"from\":" + from + ",\"to\":" + to + "},\"text\":\"" + text + "\"}";
	}

	@Test
	void readJsonPlacesPiecesOnTheVideoTimelineAndDropsListedPhrases() throws IOException {
		WhisperService whole = new WhisperService(WhisperModelType.Tiny, LanguageType.Japanese, true, false);
		WhisperManualService manual = new WhisperManualService(WhisperModelType.Tiny, LanguageType.Japanese, true, false, 60, 90);
		List<String> names = List.of(writePiece("rj_000.wav", entry(1000, 2000, " first") + "," + entry(3000, 4000, "(音楽)")),
				"rj_001.wav", writePiece("rj_002.wav", entry(500, 1500, "third ")));

		whole.setForTestJson(WhisperService.WHISPER_DIR_PATH, new ArrayList<>(names));
		List<TranscriptionData.Transcription> list = whole.readJson(null);
		assertEquals(2, list.size());
		assertEquals("first", list.get(0).getText());
		assertEquals("00:00:01,000", list.get(0).getFromStr());
		assertEquals(2 * 180_000 + 500, list.get(1).getFrom());
		assertEquals("00:06:01,500", list.get(1).getToStr());

		manual.setForTestJson(WhisperService.WHISPER_DIR_PATH, new ArrayList<>(names));
		list = manual.readJson(null);
		assertEquals(2, list.size());
		assertEquals(61_000, list.get(0).getFrom());
		assertEquals((2 * 180 + 60) * 1000 + 500, list.get(1).getFrom());
	}

	static TranscriptionData.Transcription cue(String text) {
		TranscriptionData.Transcription t = new TranscriptionData.Transcription();
		t.setText(text);
		return t;
	}

	@Test
	void korTransTextAsksEachTextOnceAndKeepsTheOriginalOnFailure() {
		WhisperService service = new WhisperService(WhisperModelType.Tiny, LanguageType.Japanese, true, false);
		List<TranscriptionData.Transcription> list = List.of(cue("hello"), cue("hello"), cue("fail me"));
		service.korTransText(null, list);
		assertEquals(1, requests.get("hello"));
		assertEquals("KO(hello)", list.get(1).getTransText());
		assertEquals("fail me", list.get(2).getTransText());
	}

	@Test
	void writeSrtFileWithTranslationOffWritesTheOriginalText(@TempDir File dir) throws IOException {
		WhisperService service = new WhisperService(WhisperModelType.Tiny, LanguageType.Japanese, false, false);
		List<String> names = new ArrayList<>(List.of(writePiece("wo_000.wav", entry(0, 1200, " こんにちは"))));
		service.setForTestJson(WhisperService.WHISPER_DIR_PATH, names);
		List<TranscriptionData.Transcription> list = service.readJson(null);
		service.korTransText(null, list);
		File srt = new File(dir, "v.srt");
		service.writeSrtFile(list, srt.getPath(), true);
		assertEquals(List.of("1", "00:00:00,000 --> 00:00:01,200", "こんにちは", ""), Files.readAllLines(srt.toPath()));
	}

	@Test
	void sectionMergeReplacesOnlyCuesStartingOrEndingInTheSection(@TempDir File dir) throws IOException {
		File srt = new File(dir, "v.srt");
		Files.writeString(srt.toPath(), "1\n00:00:50,000 --> 00:02:40,000\n긴 자막\n\n"
				+ "2\n00:01:10,000 --> 00:01:12,000\n구간 안의 자막\n\n"
				+ "3\n00:05:00,000 --> 00:05:02,000\n구간 밖의 자막\n\n", Charset.forName("EUC-KR"));
		WhisperManualService service = new WhisperManualService(WhisperModelType.Tiny, LanguageType.Japanese, true, false, 60, 90);
		service.setForTestJson(WhisperService.WHISPER_DIR_PATH, new ArrayList<>(List.of(writePiece("mg_000.wav", entry(5000, 6000, "new")))));
		List<TranscriptionData.Transcription> list = service.readJson(null);
		service.writeSrtFile(list, srt.getPath(), true);
		assertEquals(List.of("1", "00:00:50,000 --> 00:02:40,000 ", "긴 자막", "",
				"2", "00:01:05,000 --> 00:01:06,000 ", "new", "",
				"3", "00:05:00,000 --> 00:05:02,000 ", "구간 밖의 자막", ""), Files.readAllLines(srt.toPath(), StandardCharsets.UTF_8));

		// a Chinese subtitle in HZ, which Java cannot decode, is left as it was
		String hz = "1\n00:05:00,000 --> 00:05:02,000\n~{VPNDWVD;~}\n\n";
		Files.writeString(srt.toPath(), hz);
		service.writeSrtFile(list, srt.getPath(), true);
		assertEquals(hz, Files.readString(srt.toPath()));
	}

	@Test
	void getModelPathDownloadsAMissingModelOnceAndLeavesNothingOnFailure() throws IOException {
		Files.deleteIfExists(Path.of(System.getProperty("user.home"), ".brametix/models", WhisperModelType.LargeV3Q5.getFileName()));
		String path = WhisperHelper.getModelPath(WhisperModelType.LargeV3Q5);
		assertEquals(path, WhisperHelper.getModelPath(WhisperModelType.LargeV3Q5));
		assertEquals(1, requests.get("/models/ggml-large-v3-q5_0.bin"));
		assertEquals("model /models/ggml-large-v3-q5_0.bin", Files.readString(new File(path).toPath()));

		File failed = new File(WhisperHelper.getModelPath(WhisperModelType.Medium));
		assertFalse(failed.exists());
		assertFalse(new File(failed.getPath() + ".part").exists());
		assertTrue(failed.getParentFile().isDirectory());
	}
}
