/*
 * Holds one subtitle entry: a start time, an end time and its text, with both times as ints. The
 * constructor is private, so the only way to create a Cue is through Builder, and the fields are
 * final after build. The fields are protected, which in this final class means classes in the same
 * package, such as SubtitleRenderer, can read them directly.
 */
package com.player.subtitles;

public final class Cue {

    protected final int startTime;
    protected final int endTime;
    protected final String text;

    private Cue(int startTime, int endTime, String text) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
    }

    public int getEnd() {
        return this.endTime;
    }

    public int getStart() {
        return this.startTime;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Any setter left uncalled keeps its default, so a missing time builds as 0 and missing text
     * as null.
     */
    public static final class Builder {

        private int startTime;
        private int endTime;
        private String text;

        public Builder setEndTime(int endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Cue build() {
            return new Cue(this.startTime, this.endTime, this.text);
        }

        public Builder setStartTime(int startTime) {
            this.startTime = startTime;
            return this;
        }
    }
}
