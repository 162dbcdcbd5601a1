package com.vellatra.ironphoenix;

/*
 One element of a route: the line number, a time (hour and minute)
 and the ids and group names of the two stops belonging to it.
 */
public class RouteElement {
    public String linenumber;
    public int hour, minute;
    /**
     * stopid1 goes with groupname1 and stopid2 with groupname2; the constructor takes them in that
     * order.
     */
    public int stopid1, stopid2;
    public String groupname1, groupname2;

    public RouteElement(String linenumber, int hour, int minute, int stopid1, int stopid2, String groupname1, String groupname2) {
        this.linenumber = linenumber;
        this.hour = hour;
        this.minute = minute;
        this.stopid1 = stopid1;
        this.stopid2 = stopid2;
        this.groupname1 = groupname1;
        this.groupname2 = groupname2;
    }
}
