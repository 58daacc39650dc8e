/*
 * Presents all cues of one decoded PGS sample as a single event at time 0, returning the same cue
 * list for any playback time.
 */
package app.subtitle.pgs;

import java.util.List;

import com.google.android.exoplayer2.text.Subtitle;

final class PgsSubtitle implements Subtitle {

    private final List cues;

    public PgsSubtitle(List cues) {
        this.cues = cues;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

    @Override
    public long getEventTime(int index) {
        return 0;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return -1;
    }

    @Override
    public List getCues(long timeUs) {
        return cues;
    }
}
