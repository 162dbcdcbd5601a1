package com.vellatra.ironphoenix;

import android.location.Location;

/**
 * An object representing a stop (and a stopping point).
 */
public class Stop {
    /**
     * Each constructor fills only its own fields and the rest keep Java defaults. For example,
     * arrivalHMS stays null after the first constructor, and minutes stays 0 after the second.
     */
    public String groupName;
    public int stopId;
    public int minutes;
    public int[] arrivalHMS;
    public int[] departureHMS;
    public double latitude, longitude;
    public int pickup_type;
    public int drop_off_type;

    /**
     * Constructor for a stop with its distance from a point.
     * @param minutes the actual distance from the point in minutes
     */
    public Stop(String groupName, int stopId, int minutes, double latitude, double longitude) {
        this.groupName = groupName;
        this.stopId = stopId;
        this.minutes = minutes;
        this.latitude = latitude;
        this.longitude = longitude;
    }


    public Stop(String groupName, int stopId, int[] arrivalHMS, int[] departureHMS, double latitude, double longitude, int pickup_type, int drop_off_type) {
        this.groupName = groupName;
        this.stopId = stopId;
        this.arrivalHMS = arrivalHMS;
        this.departureHMS = departureHMS;
        this.latitude = latitude;
        this.longitude = longitude;
        this.pickup_type = pickup_type;
        this.drop_off_type = drop_off_type;
    }

    /**
     *
     * @return the location of the stop as a provider-less Location object
     */
    public Location location () {
        // A new Location is built on each call with an empty provider name; only latitude and
        // longitude are set.
        Location l = new Location("");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return l;
    }
}
