/*
 * Orders string keys by their Date values in the held map, newest first, because compareDates
 * compares key2's date against key1's.
 */
package com.lorromex.tray;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

final class MostRecentFirstComparator implements Comparator {

    final Map dates;

    MostRecentFirstComparator(Map dates) {
        this.dates = dates;
    }

    public int compareDates(String key1, String key2) {
        return ((Date)dates.get(key2)).compareTo((Date)dates.get(key1));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareDates((String)o1, (String)o2);
    }
}
