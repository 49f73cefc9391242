package fr.ixledor.subtitle.srt;

import fr.ixledor.subtitle.model.SubtitleCue;
import fr.ixledor.subtitle.util.SubtitleTextLine;
import fr.ixledor.subtitle.util.SubtitleTimeCode;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SrtWriter {

    private final String charset;

    public SrtWriter(String charset) {
        this.charset = charset;
    }

    /**
     * Numbers the cues from 1 in list order.
     */
    public void write(SrtObject srtObject, OutputStream os) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, charset));
        int index = 1;
        for (SubtitleCue cue : srtObject.getCues()) {
            writer.write(String.valueOf(index++));
            writer.newLine();
            writer.write(format(cue.getStartTime()) + " --> " + format(cue.getEndTime()));
            writer.newLine();
            for (SubtitleTextLine line : cue.getLines()) {
                writer.write(line.toString());
                writer.newLine();
            }
            writer.newLine();
        }
        writer.flush();
    }

    private static String format(SubtitleTimeCode timeCode) {
        long t = timeCode.getTime();
        return String.format("%02d:%02d:%02d,%03d", t / 3600000, t / 60000 % 60, t / 1000 % 60, t % 1000);
    }
}
