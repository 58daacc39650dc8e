/*
 * Orders recording items descending by name by passing the two names to TextCompare.compare in
 * swapped order.
 */
package com.quadetec.talk.activities;

import util.TextCompare;

import java.util.Comparator;

import model.RecordingItem;

// Comparator for descending name sorting
public final class NameDescComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return TextCompare.compare(((RecordingItem) b).getName(), ((RecordingItem) a).getName());
    }
}
