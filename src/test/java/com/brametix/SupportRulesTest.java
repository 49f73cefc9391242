/*
 * Unit tests for small rules: removing a file extension, telling EUC-KR from UTF-8 in subtitle
 * text, clock formats past one hour, and unknown language codes.
 */
package com.brametix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brametix.model.type.LanguageType;
import com.brametix.util.TimeUtils;
import com.brametix.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SupportRulesTest {

	@Test
	void getExceptExtDropsOnlyTheFileExtension() {
		assertEquals("/v/a.b", FileUtil.getExceptExt("/v/a.b.mp4"));
		assertEquals("/my.videos/movie", FileUtil.getExceptExt("/my.videos/movie"));
	}

	@Test
	void findCharsetTellsEucKrFromUtf8(@TempDir File dir) throws IOException {
		// The Korean sentence gives the detector enough multi-byte text to tell the two encodings
		// apart.
		String srt = "1\n00:00:01,000 --> 00:00:02,000\n안녕하세요. 오늘은 날씨가 좋습니다. 자막 파일을 확인합니다.\n\n";
		File eucKr = new File(dir, "a.srt");
		File utf8 = new File(dir, "b.srt");
		Files.writeString(eucKr.toPath(), srt, Charset.forName("EUC-KR"));
		// writeString without a charset writes UTF-8 without a BOM, so detection relies on the
		// bytes alone.
		Files.writeString(utf8.toPath(), srt);
		assertEquals("EUC-KR", FileUtil.findCharset(eucKr.getPath()));
		assertEquals("UTF-8", FileUtil.findCharset(utf8.getPath()));
	}

	@Test
	void timeFormatsGoPastOneHour() {
		assertEquals("01:02:03.004", TimeUtils.toSecondDetailFromMills(3723004L));
		// 90000 seconds is 25 hours, which shows the hour field does not wrap at 24.
		assertEquals("25:00:00", TimeUtils.secondToFormatTime(90000));
	}

	@Test
	void fromCodeOfAnUnsupportedCodeIsNull() {
		assertEquals(LanguageType.English, LanguageType.fromCode("en"));
		assertNull(LanguageType.fromCode("xx"));
	}
}
