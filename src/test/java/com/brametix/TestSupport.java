/*
 * Test helpers. A local HTTP server is reached through system properties and answers translation
 * and model requests. Test videos are made with the bundled ffmpeg from a speech sample or from
 * silence. SWT helpers find widgets, press buttons and act on a window from a watcher thread while
 * the UI thread is blocked inside a dialog's open(). Tests call serve or serveStandIns first, so
 * later translation and model requests in the same JVM go to that server.
 */
package com.brametix;

import com.brametix.javacv.ffmpeg.FFMpegInstance;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class TestSupport {

	/**
	 * Raw signed 16-bit mono PCM at 16 kHz, as the ffmpeg arguments in makeVideo read it; the file
	 * must exist on the test machine.
	 */
	public static final String GOFORWARD = "/usr/share/pocketsphinx/test/data/goforward.raw";

	/**
	 * Starts a server on 127.0.0.1 and points translation and model download at it.
	 */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port, which is read back on the next lines.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// System properties are global, so every later translate and model download in this JVM
		// uses this server until they are overwritten.
		System.setProperty("google.translate.url", base);
		System.setProperty("whisper.model.url", base + "/models");
		return server;
	}

	public static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	/**
	 * The text to translate, or null for a request with no query (a model download).
	 */
	public static String queryText(HttpExchange exchange) {
		String query = exchange.getRequestURI().getRawQuery();
		// Takes everything after the first "q="; GoogleTranslator puts q last, so
		// "client=gtx&dt=t&sl=en&tl=ko&q=go+forward" gives "go forward".
		return query == null ? null : URLDecoder.decode(query.substring(query.indexOf("q=") + 2), StandardCharsets.UTF_8);
	}

	/**
	 * Answers model downloads with a placeholder and translations with "[ko] " before the text.
	 */
	public static HttpServer serveStandIns() throws IOException {
		return serve(exchange -> {
			String q = queryText(exchange);
			if (q == null) {
				reply(exchange, 200, "model");
			} else {
				// Matches the shape GoogleTranslator reads: the first element holds one chunk
				// whose translated part is "[ko] " plus the text.
				reply(exchange, 200, "[[[\"[ko] " + q + "\",\"" + q + "\",null,null,1]],null,\"en\"]");
			}
		});
	}

	/**
	 * A 3-second video whose sound is goforward.raw ("go forward ten meters"), or silence.
	 */
	public static File makeVideo(File dir, boolean speech) throws IOException {
		File video = new File(dir, speech ? "speech.mp4" : "silence.mp4");
		List<String> args = new ArrayList<>(List.of("-y", "-loglevel", "error"));
		if (speech) {
			// The raw sample has no header, so its format, rate and channel count must be given
			// before -i.
			args.addAll(List.of("-f", "s16le", "-ar", "16000", "-ac", "1", "-i", GOFORWARD));
		} else {
			// anullsrc generates endless mono silence at 16 kHz.
			args.addAll(List.of("-f", "lavfi", "-i", "anullsrc=r=16000:cl=mono"));
		}
		// A black 160x120 picture lasting 3 seconds; -shortest stops the output at the end of the
		// shorter input.
		args.addAll(List.of("-f", "lavfi", "-i", "color=c=black:s=160x120:d=3", "-shortest", "-c:v", "mpeg4", "-c:a",
				"aac", video.getPath()));
		FFMpegInstance.getFFMpeg().run(args);
		return video;
	}

	/**
	 * Depth-first in child order, gathering matches into the given list, which is also returned.
	 */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				find(composite, type, found);
			}
		}
		return found;
	}

	public static void press(Shell shell, String text) {
		for (Button button : find(shell, Button.class, new ArrayList<>())) {
			if (text.equals(button.getText())) {
				// Fires Selection listeners directly instead of a real click, and presses every
				// button with matching text.
				button.notifyListeners(org.eclipse.swt.SWT.Selection, new Event());
			}
		}
	}

	/**
	 * From another thread: waits for the display of uiThread to show a shell with this title, then
	 * runs the action on it once; the flag tells whether it did.
	 */
	public static AtomicBoolean whenShown(Thread uiThread, String title, Consumer<Shell> action) {
		AtomicBoolean done = new AtomicBoolean();
		Thread watcher = new Thread(() -> {
			// 600 tries 100 ms apart give up after about a minute.
			for (int i = 0; i < 600 && !done.get(); i++) {
				// findDisplay returns null before the UI thread has made its display; the
				// resulting exception is swallowed below, and the loop tries again.
				Display display = Display.findDisplay(uiThread);
				try {
					Thread.sleep(100);
					// syncExec runs on the UI thread and waits until that thread runs its event
					// loop, for example inside a modal open().
					display.syncExec(() -> {
						for (Shell shell : display.getShells()) {
							if (!done.get() && title.equals(shell.getText()) && shell.isVisible()) {
								// The flag is set before the action, so a second matching shell in
								// the same pass is ignored.
								done.set(true);
								action.accept(shell);
							}
						}
					});
				} catch (InterruptedException e) {
					return;
				} catch (RuntimeException e) {
					// no display yet, or one still being made
				}
			}
		});
		// Daemon, so a watcher still waiting does not keep the JVM alive after the tests end.
		watcher.setDaemon(true);
		watcher.start();
		return done;
	}
}
