package fr.ixledor.subtitle.srt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SrtParserTest {

	@Test
	void multiLineCueWithBomAndCrlfSurvivesARoundTrip() throws IOException {
		String srt = "\uFEFF7\r\n01:02:03,004 --> 01:02:05,600\r\n첫 줄\r\nsecond line\r\n\r\n8\r\n01:02:06,000 --> 01:02:07,000\r\nnext\r\n";
		SrtObject so = new SrtParser("UTF-8").parse(new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, so.getCues().size());
		assertEquals(3723004, so.getCues().get(0).getStartTime().getTime());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new SrtWriter("UTF-8").write(so, out);
		String nl = System.lineSeparator();
		assertEquals(String.join(nl, "1", "01:02:03,004 --> 01:02:05,600", "첫 줄", "second line", "",
				"2", "01:02:06,000 --> 01:02:07,000", "next", "", ""), out.toString(StandardCharsets.UTF_8));
	}
}
