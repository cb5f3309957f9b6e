/*
 * Comparator that orders string keys by the Date each key maps to in the given map, newest first.
 */
package com.lorromex.tray;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

final class DateDescComparator implements Comparator {
            DateDescComparator(Map map) {
                dateMap = map;
            }

            public int compareDates(String dateKey1, String dateKey2) {
                // The operands are swapped to reverse the usual order: if key1's date is later
                // than key2's, the result is negative, so key1 sorts first.
                return ((Date) dateMap.get(dateKey2)).compareTo((Date) dateMap.get(dateKey1));
            }

            public int compare(Object dateKey1, Object dateKey2) {
                return compareDates((String) dateKey1, (String) dateKey2);
            }

            final Map dateMap;
        }
