/*
 * Static helpers for subtitle data: one strips a leading byte-order mark from text, and the other
 * sorts a cue list in place by start time, then by end time.
 */
package fr.noop.subtitle.util;

import fr.noop.subtitle.model.SubtitleCue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubtitleUtils {

    private static final String[] BOM_CHARS = {
        "\uFEFF" // utf-8
    };

    /**
     * Stops after the first match and drops exactly one character, so each BOM_CHARS entry must be
     * one char long.
     */
    public static String removeBOM(String text) {
        for (int i = 0; i < BOM_CHARS.length; i++) {
            String bomChar = BOM_CHARS[i];
            if (text.startsWith(bomChar)) {
                text = text.substring(1);
                break;
            }
        }
        return text;
    }

    public static void sortSubtitleCues(List<SubtitleCue> cues) {
        // order by start time, then by end time
        Collections.sort(cues, new Comparator<SubtitleCue>() {
            @Override
            public int compare(SubtitleCue o1, SubtitleCue o2) {
                int startOrder = o1.getStartTime().compareTo(o2.getStartTime());
                if (startOrder != 0) {
                    return startOrder;
                } else {
                    return o1.getEndTime().compareTo(o2.getEndTime());
                }
            }
        });
    }
}
