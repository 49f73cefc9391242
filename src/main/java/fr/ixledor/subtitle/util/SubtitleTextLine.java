package fr.ixledor.subtitle.util;

import java.util.ArrayList;
import java.util.List;

public class SubtitleTextLine {

    private final List<SubtitlePlainText> texts = new ArrayList<>();

    public void addText(SubtitlePlainText text) {
        texts.add(text);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (SubtitlePlainText text : texts) {
            sb.append(text);
        }
        return sb.toString();
    }
}
