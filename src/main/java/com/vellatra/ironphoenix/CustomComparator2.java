package com.vellatra.ironphoenix;

import java.text.Normalizer;
import java.util.Comparator;

/**
 * Orders the names that matched a search: those that begin with the search text (accents and
 * case ignored) first, then the others, each part in HunComparator order.
 */
public class CustomComparator2 implements Comparator<String> {
    private String searchField;
    private HunComparator hunComparator = new HunComparator();

    public CustomComparator2(String searchField) {
        this.searchField = deaccented(searchField);
    }

    private static String deaccented(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();
    }

    @Override
    public int compare(String s1, String s2) {
        boolean starts1 = deaccented(s1).startsWith(searchField);
        boolean starts2 = deaccented(s2).startsWith(searchField);
        if (starts1 != starts2) return starts1 ? -1 : 1;
        return hunComparator.compare(s1, s2);
    }
}
