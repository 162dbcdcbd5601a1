package com.vellatra.ironphoenix;

import android.location.Location;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;

/**
 * Class representing an itinerary.
 * It contains information about the lines' departures, the stops where the passengers should get off or on,
 * the starting and ending points and the times of departure and arrival.
 */
public class Route {
    /**
     * lines and stops run in parallel: stops.get(i) holds where lines.get(i) is boarded and where
     * it is left.
     */
    ArrayList<DepartingLine> lines;
    ArrayList<Pair<Stop, Stop>> stops;
    Location loc1, loc2; // the passed locations
    Date departureDate, arrivalDate;

    public Route(Location loc1, Location loc2, ArrayList<DepartingLine> lines, ArrayList<Pair<Stop, Stop>> stops, Date departureDate, Date arrivalDate) {
        this.loc1 = loc1; this.loc2 = loc2; this.lines = lines; this.stops = stops;
        this.departureDate = departureDate;
        this.arrivalDate = arrivalDate;
    }

    /**
     * This is a walking route: both lists start empty, so hasLines() returns false.
     */
    public Route(Location loc1, Location loc2, Date departureDate, Date arrivalDate) {
        this.loc1 = loc1; this.loc2 = loc2;
        this.departureDate = departureDate;
        this.arrivalDate = arrivalDate;
        this.lines = new ArrayList<DepartingLine>();
        this.stops = new ArrayList<Pair<Stop, Stop>>();
    }

    /**
     *
     * @return false if it is a walk, true if public transport is involved
     */
    public boolean hasLines() {
        return !lines.isEmpty();
    }

    /**
     *
     * @return the time needed for the trip in minutes, rounded up
     */
    public int getInterval() {
        // Partial minutes are rounded up: 90 seconds give 2, exactly 120 seconds give 2, and equal
        // dates give 0.
        return (int) Math.ceil((arrivalDate.getTime() - departureDate.getTime())/60000.0);
    }


}
