package util;

/** Compares names without regard to case, as the texts' order (LOWER(TEXT_TITLE)) does. */
public final class TextCompare {

    private TextCompare() {
    }

    public static int compare(String a, String b) {
        return a.compareToIgnoreCase(b);
    }
}
