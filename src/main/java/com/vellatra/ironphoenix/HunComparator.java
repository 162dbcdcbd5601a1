package com.vellatra.ironphoenix;

import java.text.Normalizer;
import java.util.Comparator;

public class HunComparator implements Comparator<String> {
    @Override
    public int compare(String s1, String s2) {
        //Accents are stripped first, so that á is the same as a, é as e, ő as o etc.
        String st1 = Normalizer.normalize(s1, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        String st2 = Normalizer.normalize(s2, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        // Ties on the accent-stripped form fall back to the original strings, so names differing
        // only in accents still get a fixed order.
        if (st1.compareToIgnoreCase(st2)<0) return -1;
        else if(st1.compareToIgnoreCase(st2)>0) return 1;
        else if(s1.compareToIgnoreCase(s2)<0) return -1;
        else if(s1.compareToIgnoreCase(s2)>0) return 1;
        else return 0;
    }
}
