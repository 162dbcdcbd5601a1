package com.vellatra.ironphoenix;

import android.location.Location;

/**
 * A closed stop group of a city (its index in iPTools.CITIES). Made this way it closes the whole
 * group, so stop lies at (-1,-1).
 */
public class Closure {
    public int citid;
    public String gname;
    public Location stop;

    public Closure(String gname, int citid) {
        this.gname = gname;
        this.citid = citid;
        stop = new Location("");
        stop.setLatitude(-1);
        stop.setLongitude(-1);
    }
}
