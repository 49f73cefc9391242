package fr.ixledor.subtitle.srt;

import fr.ixledor.subtitle.model.SubtitleCue;
import fr.ixledor.subtitle.util.SubtitleTextLine;
import fr.ixledor.subtitle.util.SubtitleTimeCode;

import java.util.ArrayList;
import java.util.List;

public class SrtCue implements SubtitleCue {

    private SubtitleTimeCode startTime;
    private SubtitleTimeCode endTime;
    private final List<SubtitleTextLine> lines = new ArrayList<>();

    @Override
    public SubtitleTimeCode getStartTime() {
        return startTime;
    }

    public void setStartTime(SubtitleTimeCode startTime) {
        this.startTime = startTime;
    }

    @Override
    public SubtitleTimeCode getEndTime() {
        return endTime;
    }

    public void setEndTime(SubtitleTimeCode endTime) {
        this.endTime = endTime;
    }

    @Override
    public List<SubtitleTextLine> getLines() {
        return lines;
    }

    public void addLine(SubtitleTextLine line) {
        lines.add(line);
    }
}
