package fr.ixledor.subtitle.srt;

import fr.ixledor.subtitle.model.SubtitleCue;

import java.util.ArrayList;
import java.util.List;

public class SrtObject {

    private List<SubtitleCue> cues = new ArrayList<>();

    public List<SubtitleCue> getCues() {
        return cues;
    }

    public void setCues(List<SubtitleCue> cues) {
        this.cues = cues;
    }

    public void addCue(SubtitleCue cue) {
        cues.add(cue);
    }
}
