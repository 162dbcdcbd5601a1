package com.vellatra.ironphoenix;

import java.util.ArrayList;

/**
 * One departure of a line from a stop, as iPTools.timetable reads it, with the trip's stops.
 */
public class DepartingLine {
    /** The mark of a stop reached on foot, with no line. */
    public static final DepartingLine EMPTY = new DepartingLine();

    public int line_id;
    public String linenumber;
    public String direction;
    public int directionNumber;
    public int[] departureHMS;
    public String stopLetter;
    public boolean isLowFloor;
    public String type;
    /** The index of the departure's stop in nextStops. */
    public int ourStopIndex;
    /** The departure time from the trip's first stop. */
    public int[] originalDeparture;
    /** All the stops of the trip, in order. */
    public ArrayList<Stop> nextStops;

    public DepartingLine() {
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
