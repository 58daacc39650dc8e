package util;

/** Compares names in their natural order. */
public final class TextCompare {

    private TextCompare() {
    }

    public static int compare(String a, String b) {
        return a.compareTo(b);
    }
}
