package com.vellatra.ironphoenix;

import java.util.Comparator;

/**
 * Orders departures by time (hour, minute, second); the platform letter breaks ties.
 */
public class CustomComparator implements Comparator<DepartingLine> {
    @Override
    public int compare(DepartingLine d1, DepartingLine d2) {
        for (int i = 0; i < 3; i++) {
            if (d1.departureHMS[i] != d2.departureHMS[i]) return Integer.compare(d1.departureHMS[i], d2.departureHMS[i]);
        }
        return d1.stopLetter.compareTo(d2.stopLetter);
    }
}
