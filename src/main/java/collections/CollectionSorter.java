package collections;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Sorting helper of the lists: returns a sorted copy and leaves the given list as it is. */
public final class CollectionSorter {

    private CollectionSorter() {
    }

    public static <T> List<T> sort(List<T> list, Comparator<? super T> comparator) {
        List<T> sorted = new ArrayList<>(list);
        sorted.sort(comparator);
        return sorted;
    }
}
