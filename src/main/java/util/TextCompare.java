package util;

/** Compares names in their natural order; a null name comes first. */
public final class TextCompare {

    private TextCompare() {
    }

    public static int compare(String a, String b) {
        if (a == b) return 0;
        if (a == null) return -1;
        if (b == null) return 1;
        return a.compareTo(b);
    }
}
