/*
 * Queues texts with addTargetText, then translate() sends one GET per queued text and joins the
 * translated chunks of each JSON reply into a TransResult keyed by the original text. The queue is
 * never cleared, so a second translate() call requests the earlier texts again. A duplicate text
 * is requested twice but ends up under one key.
 */
package com.brametix.core.trans;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates through Google's public web translation endpoint; the system property
 * google.translate.url replaces its base address.
 */
public class GoogleTranslator {

	private static final Logger logger = LoggerFactory.getLogger(GoogleTranslator.class);

	private final List<String> targetTexts = new ArrayList<>();
	private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	public void addTargetText(List<String> texts) {
		targetTexts.addAll(texts);
	}

	/**
	 * A text whose request fails is logged and left out of the result.
	 */
	public TransResult translate(String sourceLang, String targetLang) {
		TransResult result = new TransResult();
		String base = System.getProperty("google.translate.url", "https://translate.googleapis.com");
		for (String text : targetTexts) {
			// Only the text is percent-encoded; the language codes go in as given, such as "en"
			// and "ko".
			String url = base + "/translate_a/single?client=gtx&dt=t&sl=" + sourceLang + "&tl=" + targetLang + "&q="
					+ URLEncoder.encode(text, StandardCharsets.UTF_8);
			try {
				HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url)).build(),
						HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
				// Turning a non-200 status into an exception sends it through the same catch, so
				// that text is skipped.
				if (response.statusCode() != 200) {
					throw new IOException("HTTP " + response.statusCode());
				}
				// The first element holds the translated chunks, each [translated, original, ...].
				StringBuilder sb = new StringBuilder();
				// For a body [[["안녕","hello",null,null,1]],null,"en"], the loop sees one chunk and
				// sb becomes "안녕".
				for (JsonElement chunk : JsonParser.parseString(response.body()).getAsJsonArray().get(0).getAsJsonArray()) {
					JsonArray parts = chunk.getAsJsonArray();
					// Chunks with no translated part are skipped instead of appending "null".
					if (!parts.get(0).isJsonNull()) {
						sb.append(parts.get(0).getAsString());
					}
				}
				result.put(text, sb.toString());
			} catch (Exception e) {
				logger.error("번역 실패 : " + text, e);
			}
		}
		return result;
	}
}
