package app.subtitle.pgs;

import java.util.List;

import r3.i_2;

final class PgsSubtitle implements i_2 {

    private final List cues;

    public PgsSubtitle(List cues) {
        this.cues = cues;
    }

    @Override
    public int g() {
        return 1;
    }

    @Override
    public long e(int index) {
        return 0;
    }

    @Override
    public int d(long timeUs) {
        return -1;
    }

    @Override
    public List f(long timeUs) {
        // The same list is returned for every timeUs, so all cues from the sample show together.
        return cues;
    }
}
