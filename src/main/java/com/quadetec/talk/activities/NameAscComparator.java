/*
 * Orders recording items ascending by name by passing both names, in their given order, to
 * TextCompare.compare.
 */
package com.quadetec.talk.activities;

import util.TextCompare;

import java.util.Comparator;

import model.RecordingItem;

// Comparator for ascending name sorting
public final class NameAscComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return TextCompare.compare(((RecordingItem) a).getName(), ((RecordingItem) b).getName());
    }
}
