/*
 * Runs language detection with the Small model on a 3-second speech video and on a silent one,
 * expecting English and then null. The local test server handles model and translation requests so
 * that none leave the machine.
 */
package com.brametix.whisper.subtitle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brametix.TestSupport;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.WhisperModelType;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DetectLangTest {

	@Test
	void detectLangFindsEnglishSpeechAndNothingInSilence(@TempDir File dir) throws IOException {
		HttpServer server = TestSupport.serveStandIns();
		// A display exists for the whole run and is disposed in finally, along with the server
		// being stopped.
		Display display = new Display();
		try {
			File speech = TestSupport.makeVideo(dir, true);
			File silence = TestSupport.makeVideo(dir, false);
			// A null language leaves the spoken language for detectLang to find.
			WhisperService service = new WhisperService(WhisperModelType.Small, null, false, false);
			assertEquals(LanguageType.English, service.detectLang(new MovieFileEntity(speech.getPath(), 3)));
			// A fresh service for the silent video, so nothing from the first run carries over.
			service = new WhisperService(WhisperModelType.Small, null, false, false);
			assertNull(service.detectLang(new MovieFileEntity(silence.getPath(), 3)));
		} finally {
			display.dispose();
			server.stop(0);
		}
	}
}
