/*
 * End-to-end runs of main against the local test server: make a speech video, press "진행" in the
 * dialog from a watcher thread, then read the resulting .srt next to the video. The expected
 * translation carries the "[ko] " prefix that the test server adds.
 */
package com.brametix.whisper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brametix.TestSupport;
import com.brametix.conf.ConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AISubtitleAppTest {

	static HttpServer server;

	@BeforeAll
	static void startServer() throws IOException {
		// One server serves both tests; its system properties stay set until the JVM ends.
		server = TestSupport.serveStandIns();
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void wholeVideoGetsAnSrtOfTheRecognizedWords(@TempDir File dir) throws IOException {
		File video = TestSupport.makeVideo(dir, true);
		// The watcher has to start before main, because main blocks in dlg.open() until the button
		// is pressed.
		TestSupport.whenShown(Thread.currentThread(), "AI 자막 생성", shell -> TestSupport.press(shell, "진행"));
		AISubtitleApp.main(new String[] { video.getPath() });
		List<String> srt = Files.readAllLines(new File(dir, "speech.srt").toPath());
		// Index 2 is the text line of the first cue, after its number and its timing line.
		assertEquals("[ko] go forward ten meters", srt.get(2));
	}

	@Test
	void markedSectionIsMergedIntoTheExistingSrt(@TempDir File dir) throws IOException {
		File video = TestSupport.makeVideo(dir, true);
		File srt = new File(dir, "speech.srt");
		// The file starts with a BOM; the cue at 1–2 s lies inside the 0–3 section, and the cue at
		// 10–11 s lies outside it.
		Files.writeString(srt.toPath(), "\uFEFF1\n00:00:01,000 --> 00:00:02,000\nold inside\n\n2\n00:00:10,000 --> 00:00:11,000\nold outside\n\n");
		// Writes to the shared singleton, so the in-player dialog starts in timeline mode, and the
		// value stays for later tests in this JVM.
		ConfigManager.instance().subtitleConfig().ai_extractType = "Timeline";
		TestSupport.whenShown(Thread.currentThread(), "AI 자막 구간 생성", shell -> TestSupport.press(shell, "진행"));
		// Position 0 plus one marked section, 0-3, which becomes a single job for seconds 0 to 3.
		AISubtitleApp.main(new String[] { video.getPath(), "0", "0-3" });
		List<String> lines = Files.readAllLines(srt.toPath());
		assertEquals("[ko] go forward ten meters", lines.get(2));
		// The outside cue is expected to survive as the second cue, with its timing line rewritten
		// to end in a space.
		assertEquals(List.of("2", "00:00:10,000 --> 00:00:11,000 ", "old outside"), lines.subList(4, 7));
	}
}
