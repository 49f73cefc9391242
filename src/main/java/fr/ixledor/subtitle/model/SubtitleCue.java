package fr.ixledor.subtitle.model;

import fr.ixledor.subtitle.util.SubtitleTextLine;
import fr.ixledor.subtitle.util.SubtitleTimeCode;

import java.util.List;

public interface SubtitleCue {

    SubtitleTimeCode getStartTime();

    SubtitleTimeCode getEndTime();

    List<SubtitleTextLine> getLines();
}
