package fr.ixledor.subtitle.util;

public class SubtitlePlainText {

    private final String text;

    public SubtitlePlainText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
