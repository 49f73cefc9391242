package fr.ixledor.subtitle.util;

public class SubtitleTimeCode implements Comparable<SubtitleTimeCode> {

    private final long time;

    public SubtitleTimeCode(long ms) {
        this.time = ms;
    }

    /**
     * The time in milliseconds.
     */
    public long getTime() {
        return time;
    }

    @Override
    public int compareTo(SubtitleTimeCode other) {
        return Long.compare(time, other.time);
    }
}
