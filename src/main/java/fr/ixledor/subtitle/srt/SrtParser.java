package fr.ixledor.subtitle.srt;

import fr.ixledor.subtitle.util.SubtitlePlainText;
import fr.ixledor.subtitle.util.SubtitleTextLine;
import fr.ixledor.subtitle.util.SubtitleTimeCode;
import fr.ixledor.subtitle.util.SubtitleUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SrtParser {

    private static final Pattern TIME_LINE = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

    private final String charset;

    public SrtParser(String charset) {
        this.charset = charset;
    }

    /**
     * Each cue starts at its time line; the lines after it up to a blank line are its text, and
     * the index line before it is skipped.
     */
    public SrtObject parse(InputStream is) throws IOException {
        String content = SubtitleUtils.removeBOM(new String(is.readAllBytes(), charset));
        SrtObject srtObject = new SrtObject();
        SrtCue cue = null;
        for (String line : content.split("\\r?\\n")) {
            Matcher m = TIME_LINE.matcher(line);
            if (m.find()) {
                cue = new SrtCue();
                cue.setStartTime(timeCode(m, 1));
                cue.setEndTime(timeCode(m, 5));
                srtObject.addCue(cue);
            } else if (line.isBlank()) {
                cue = null;
            } else if (cue != null) {
                SubtitleTextLine textLine = new SubtitleTextLine();
                textLine.addText(new SubtitlePlainText(line));
                cue.addLine(textLine);
            }
        }
        return srtObject;
    }

    private static SubtitleTimeCode timeCode(Matcher m, int group) {
        long h = Long.parseLong(m.group(group));
        long min = Long.parseLong(m.group(group + 1));
        long s = Long.parseLong(m.group(group + 2));
        long ms = Long.parseLong(m.group(group + 3));
        return new SubtitleTimeCode(((h * 60 + min) * 60 + s) * 1000 + ms);
    }
}
