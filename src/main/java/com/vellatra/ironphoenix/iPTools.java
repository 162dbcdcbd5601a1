package com.vellatra.ironphoenix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.JsonReader;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.PriorityQueue;

/** This class constitutes mostly the algorithmic logic.  **/
public class iPTools {
    static final String app_id="YOUR_HERE_APP_ID";
    static final String app_code="YOUR_HERE_APP_CODE";
    //the HERE routing server's calculateroute address; a setting, so that it can point elsewhere
    static String here_url="https://route.api.here.com/routing/7.2/calculateroute.json";
    static final double MULT=1.5; //this is how much longer we estimate the walk to be
    // than the measured distance
	/* Cities for which this app is capable of providing departure information
	 * CITIES and DATABASES *must* have a matching order */
	public static String[] CITIES = {"Győr", "Szombathely"};
	public static String[] DATABASES = {"gyor_gtfs.sqlite", "szombathely_gtfs.sqlite"};
	//true if there will be no service on hollidays; false if the schedule stays the same
	public static boolean holidGy=false, holidSz=false;
	/** What routes or stops are closed on what cities **/
	public static Closure[] closed=new Closure[]{new Closure("Fő utca", 1)};

    /**
     * Orders by arrival time, then previous stop, then reached stop. The DepartingLine is never
     * compared, so entries equal on all three keys tie, and their poll order is unspecified.
     */
    private static class PairComparator1 implements Comparator<Pair<Pair<Long, Integer>, Pair<Integer, DepartingLine>>> {
        @Override
        public int compare(Pair<Pair<Long, Integer>, Pair<Integer, DepartingLine>> x,
                           Pair<Pair<Long, Integer>, Pair<Integer, DepartingLine>> y) {
            // The < and > operators unbox Long and Integer and compare values. Equality is left to
            // fall through rather than tested with ==, which would compare references.
            if (x.first.first < y.first.first) return -1;
            if (x.first.first > y.first.first) return 1;
            if (x.first.second < y.first.second) return -1;
            if (x.first.second > y.first.second) return 1;
            if (x.second.first < y.second.first) return -1;
            if (x.second.first > y.second.first) return 1;
            return 0;
        }
    }

    /**
     * Orders candidate arrivals by time, then by last stop. On equal times, the walk-only
     * candidate (-1) comes before any stop-based one.
     */
    private static class PairComparator2 implements Comparator<Pair<Long, Integer>> {
        @Override
        public int compare(Pair<Long, Integer> x,
                           Pair<Long, Integer> y) {
            if (x.first < y.first) return -1;
            if (x.first > y.first) return 1;
            if (x.second < y.second) return -1;
            if (x.second > y.second) return 1;
            return 0;
        }
    }

    //this tells us whether a route is closed at the given stop or not
    public static boolean isClosed(int citid, String gname, double lat, double lon)
    {
    	// A closure matches on city index and route name. A stop at (-1,-1) closes the whole
    	// route; otherwise only exactly equal coordinates match, since doubles are compared with
    	// ==.
    	for (int i=0; i<closed.length; i++) if (closed[i].citid==citid)
    		if (closed[i].gname.equals(gname))
    		{
    			if (closed[i].stop.getLatitude()==-1 && closed[i].stop.getLongitude()==-1) return true;
    			if (closed[i].stop.getLatitude()==lat && closed[i].stop.getLongitude()==lon) return true;
    		}
    	return false;
    }

    //this tells us whether a route is closed
    public static boolean isClosedForAll(int citid, String gname)
    {
        for (int i=0; i<closed.length; i++) if (closed[i].citid==citid)
            if (closed[i].gname.equals(gname))
            {
                // Only whole-route closures count here. A closure tied to a single stop is
                // ignored.
                if (closed[i].stop.getLatitude()==-1 && closed[i].stop.getLongitude()==-1) return true;
            }
        return false;
    }

    //pads x with a leading zero if x<10
    private static String twocharstring(int x)
    {
        // Keeps date and time fields two characters wide, so the strings order correctly as text
        // and as integers. For example, 7 becomes "07".
        if (x < 10) return "0"+x;
        else return ""+x;
    }

    private static boolean hasCalendar(SQLiteDatabase db)
    {
        // Precondition: info has at least one row. On an empty cursor, getInt fails.
        Cursor c=db.rawQuery("SELECT has_calendar FROM info", new String[]{});
        c.moveToFirst();
        boolean result=c.getInt(0)!=0;
        c.close();
        return result;
    }

	// returns whether the service given by service_id is on the date specified
	private static String[] weekdays={"", "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    private static boolean runson(SQLiteDatabase sqliteDatabase, String service_id, String datestring, boolean haveCalendar)
    {
        // note: this assumes that the service is *either* given in calendar.txt and calendar_dates.txt not deleting but adding exceptions...
        // ...*or* in a calendar_dates.txt with only single-day services!
        // (not checking a service for being in calendar.txt at all first)
        Cursor c2=sqliteDatabase.rawQuery("SELECT exception_type FROM calendar_dates WHERE service_id=? AND date=?", new String[]{service_id, datestring});
        // A calendar_dates row overrides the weekly calendar. Exception type 2 removes the service
        // on that date, and any other value makes it run.
        if (c2.moveToFirst()) // the service is explicitly added or deleted:
        {
            if (c2.getInt(0)==2) // deleted
            {
                c2.close();
                return false;
            }
            c2.close();
            return true;
        }
        c2.close();
        if (haveCalendar)
        {
            // getInstance() starts at the current moment, and only year, month and day are
            // replaced, which is enough for DAY_OF_WEEK. MONTH is zero-based: characters 4-6
            // reading "03" give month index 2.
            Calendar cl=Calendar.getInstance();
            cl.set(Calendar.YEAR, Integer.parseInt(datestring.substring(0, 4)));
            cl.set(Calendar.MONTH, Integer.parseInt(datestring.substring(4, 6))-1);
            cl.set(Calendar.DAY_OF_MONTH, Integer.parseInt(datestring.substring(6, 8)));
            // A column name cannot be a bound parameter, so the weekday is concatenated. It always
            // comes from the fixed weekdays array. start_date and end_date compare correctly as
            // text because all three values are YYYYMMDD.
            c2=sqliteDatabase.rawQuery("SELECT service_id FROM calendar WHERE service_id=? AND "+weekdays[cl.get(Calendar.DAY_OF_WEEK)]+
                    "=1 AND start_date<=? AND end_date>=?", new String[]{service_id, datestring, datestring});
            boolean found=c2.moveToFirst();
            c2.close();
            return found;
        }
        // Without a calendar table, a service runs only on dates listed explicitly in
        // calendar_dates.
        return false;
    }

    /** Returns the departure times from the given stop counted only from minTime to maxTime. minTime and maxTime are *not* rounded
     * @param sqliteDatabase
     * @param stopId
     * @param minTime : the departure times will be counted starting from here
     * @param maxTime : the departure times will be counted till here*/
	public static ArrayList<DepartingLine> timetable(SQLiteDatabase sqliteDatabase, int stopId, Date minTime, Date maxTime, boolean uniquify) {
        //if uniquify is true, lines like "9 from Csengery to Róna" will only be added once
        ArrayList<DepartingLine> result;
        //we will parse it into YYYYMMDD hh:mm:ss
        result=new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(minTime);
        String minDay=c.get(Calendar.YEAR)+twocharstring(c.get(Calendar.MONTH)+1)+twocharstring(c.get(Calendar.DAY_OF_MONTH));
        String minHour=twocharstring(c.get(Calendar.HOUR_OF_DAY))+":"+twocharstring(c.get(Calendar.MINUTE))+":"+twocharstring(c.get(Calendar.SECOND));
        c.setTime(maxTime);
        String maxDay=c.get(Calendar.YEAR)+twocharstring(c.get(Calendar.MONTH)+1)+twocharstring(c.get(Calendar.DAY_OF_MONTH));
        String maxHour=twocharstring(c.get(Calendar.HOUR_OF_DAY))+":"+twocharstring(c.get(Calendar.MINUTE))+":"+twocharstring(c.get(Calendar.SECOND));
        Cursor c2;
        //used if uniquify is true
        HashSet<Pair<Integer, Pair<Integer, Integer>>> found=new HashSet<>();
        c.setTime(minTime);
        boolean haveCalendar=hasCalendar(sqliteDatabase);
        // Walks one calendar day per pass, from minTime's day to maxTime's day inclusive, because
        // whether a service runs is decided per date. If maxTime's day is before minTime's, the
        // result is empty.
        while (true)
        {
            String datestring=c.get(Calendar.YEAR)+twocharstring(c.get(Calendar.MONTH)+1)+twocharstring(c.get(Calendar.DAY_OF_MONTH));
            // YYYYMMDD integers order the same way as the dates they encode.
            if (Integer.parseInt(datestring)>Integer.parseInt(maxDay)) break; //i.e., our day is up
            //In the first day, we have to start counting from where our datetime is
            //In the last day, we have to end counting before when our datetime is
            //but not otherwise!
            String dayminhour, daymaxhour;
            // Counting starts at minTime's clock time only on the first day and ends at maxTime's
            // only on the last day. A single-day range uses both.
            if (Integer.parseInt(datestring)==Integer.parseInt(minDay)) dayminhour=minHour;
            else dayminhour="00:00:00";
            if (Integer.parseInt(datestring)==Integer.parseInt(maxDay)) daymaxhour=maxHour;
            else daymaxhour="30:00:00";
            c2 = sqliteDatabase.rawQuery("SELECT " +
                            "trips.trip_id, routes.route_id, routes.route_short_name, trips.direction_id, departure_time, stops.platform_code, trips.wheelchair_accessible, trips.trip_headsign, " +
                            "stop_times.stop_sequence, stop_times.stop_headsign, trips.service_id " +
                            "FROM stop_times INNER JOIN stops " +
                            "ON stop_times.stop_id=stops.stop_id " +
                            "INNER JOIN trips " +
                            "ON trips.trip_id=stop_times.trip_id " +
                            "INNER JOIN routes " +
                            "ON routes.route_id=trips.route_id " +
                            "WHERE stops.stop_id=? " +
                            "AND departure_time>=? " +
                            "AND departure_time<=? " +
                            "AND stop_times.pickup_type<>1 " + // i.e., not "no pickup available"
                            "ORDER BY departure_time",
                    new String[]{""+stopId, dayminhour, daymaxhour});
            // Caches runson per service_id. It is valid for one datestring only, so it is rebuilt
            // every day.
            Hashtable<String, Boolean> haveServiceID=new Hashtable<>();
            while (c2.moveToNext())
            {
                String service_id=c2.getString(10);
                //we will notice that they are the same quite often
                //we won't compute them every single time
                if (!haveServiceID.containsKey(service_id))
                {
                    boolean runs = runson(sqliteDatabase, service_id, datestring, haveCalendar);
                    haveServiceID.put(service_id, runs);
                    if (runs) {
                        //counted in
                    } else
                        continue;
                } else {
                    boolean haveService = haveServiceID.get(service_id);
                    if (haveService) {
                        //counted in
                    } else continue;
                }
                if (uniquify)
                {
                    // Rows arrive ordered by departure_time, so this key keeps only the earliest
                    // departure for each route, direction and stop sequence.
                    Pair<Integer, Pair<Integer, Integer>> us = new Pair<>(c2.getInt(1), new Pair<>(c2.getInt(3), c2.getInt(8)));
                    if (found.contains(us)) continue;
                    else found.add(us);
                }
                DepartingLine current=new DepartingLine();
                current.line_id=c2.getInt(1);
                current.linenumber = c2.getString(2);
                // stop_headsign, when present, overrides trip_headsign.
                if (c2.isNull(9)) current.direction = c2.getString(7);
                else current.direction = c2.getString(9);
                current.directionNumber=c2.getInt(3);
                //decomposing the string representation into an array and parsing it
                String[] hms=c2.getString(4).split(":", 3);
                // Kept as integers because the hour can be 24 or more.
                current.departureHMS = new int[]{Integer.parseInt(hms[0]), Integer.parseInt(hms[1]), Integer.parseInt(hms[2])};
                current.stopLetter=c2.getString(5);
                current.isLowFloor=(c2.getInt(6)==1);
                current.type=""; //no type info is filled in
                int ourStopIndex=-1;
                int cntr=0;
                ArrayList<Stop> nextStops=new ArrayList<>();
                Cursor c3;
                int ourStopSeq=c2.getInt(8);
                Log.i("thisquery", ""+c2.getString(0));
                c3 = sqliteDatabase.rawQuery("SELECT stops.stop_name, stops.stop_id, stops.stop_lat, stops.stop_lon, stop_times.stop_sequence, " +
                                "stop_times.arrival_time, stop_times.departure_time, stop_times.pickup_type, stop_times.drop_off_type " +
                                "FROM stop_times INNER JOIN stops ON stop_times.stop_id=stops.stop_id " +
                                "WHERE stop_times.trip_id=? ORDER BY stop_sequence",
                        new String[]{c2.getString(0)});
                int[] firstDepartureHMS=new int[0]; //only for the starting stop
                while (c3.moveToNext())
                {
                    //parsing the arrival and departure times
                    String[] h = c3.getString(5).split(":", 3);
                    int[] arrHMS = new int[]{Integer.parseInt(h[0]), Integer.parseInt(h[1]), Integer.parseInt(h[2])};
                    h = c3.getString(6).split(":", 3);
                    int[] depHMS = new int[]{Integer.parseInt(h[0]), Integer.parseInt(h[1]), Integer.parseInt(h[2])};
                    nextStops.add(new Stop(c3.getString(0), c3.getInt(1), arrHMS, depHMS, c3.getDouble(2), c3.getDouble(3),
                            c3.getInt(7), c3.getInt(8)));
                    // Matching stop_sequence as well as stop_id picks the correct visit when a
                    // trip calls at the same stop more than once.
                    if (c3.getInt(1)==stopId && c3.getInt(4)==ourStopSeq) ourStopIndex=cntr;
                    if (cntr==0) firstDepartureHMS=depHMS;
                    cntr++;
                }
                c3.close();
                current.ourStopIndex = ourStopIndex;
                // A departure from the trip's last stop reaches nothing, so it is dropped. A trip
                // with no stop_times rows leaves both values at -1 and is dropped here too.
                if (current.ourStopIndex==cntr-1) continue; // our stop is the last one
                current.originalDeparture = firstDepartureHMS;
                current.nextStops = nextStops;
                result.add(current);
            }
            c2.close();
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result; //result already contains the proper DepartingLines
    }

    /** Returns the times of all departures from any stop then which belong to the group given as its parameter
     * @param stopName the name of the stops
     * @param minTime: only follow departures *after* this time
     */
    public static ArrayList<DepartingLine> groupTimeTable(SQLiteDatabase sqLiteDatabase, String stopName, Date minTime)
    {
        Calendar cl=Calendar.getInstance();
        cl.setTime(minTime);
        //we will count only until the end of minTime's day
        cl.set(Calendar.HOUR_OF_DAY, 23);
        cl.set(Calendar.MINUTE, 59);
        Date maxTime=cl.getTime();
        ArrayList<DepartingLine> result=new ArrayList<DepartingLine>();
        ArrayList<DepartingLine> sthToAdd;
        //first we find the parent stop
        Cursor c=sqLiteDatabase.rawQuery("SELECT stop_id FROM stops WHERE location_type=1 AND stop_name=? LIMIT 1", new String[]{stopName});
        c.moveToFirst();
        int parentStopId=c.getInt(0);
        c.close();
        //we now run a query with departures from all substops
        c=sqLiteDatabase.rawQuery("SELECT stop_id, platform_code FROM stops WHERE parent_station = ? /*ORDER BY stop_lon*/",
                new String[] {""+parentStopId});
        while (c.moveToNext()) {
            //departures of each platform, sorted by time by timetable()
            sthToAdd=timetable(sqLiteDatabase, c.getInt(0), minTime, maxTime, false);
            result.addAll(sthToAdd);
        }
        c.close();
        //for the different platforms to be also listed in a unified fashion (first name A, then B, etc.)
        Collections.sort(result, new CustomComparator());
        return result;
	}

    //cache of walking distances keyed by coordinates
    static Hashtable<String, Integer> heredict=new Hashtable<>();

    /**
     * Reads response.route[0].summary.distance, closing the reader as soon as it is found. Later
     * route elements are skipped. If the path is absent, 2000000000 is returned, so that pair
     * never looks walkable.
     */
    private static int distFromJson(JsonReader reader) throws IOException {
        int route=0;
        reader.setLenient(true);
        reader.beginObject();
        while (reader.hasNext())
        {
            String thisname=reader.nextName();
            if (thisname.equals("response")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    thisname=reader.nextName();
                    if (thisname.equals("route"))
                    {
                        //yes, this is also an array
                        reader.beginArray();
                        while (reader.hasNext())
                        {
                            if (route!=0) {reader.skipValue(); continue;} //reading only the first
                            reader.beginObject();
                            while (reader.hasNext()) {
                                thisname=reader.nextName();
                                if (thisname.equals("summary"))
                                {
                                    reader.beginObject();
                                    while (reader.hasNext())
                                    {
                                        thisname=reader.nextName();
                                        if (thisname.equals("distance"))
                                        {
                                            int dist=Integer.parseInt(reader.nextString());
                                            reader.close();
                                            return dist;
                                        }
                                        else reader.skipValue();
                                    }
                                    reader.endObject();
                                }
                                else reader.skipValue();
                            }
                            reader.endObject();
                            route++;
                        }
                        reader.endArray();
                    }
                    else reader.skipValue();
                }
                reader.endObject();
            }
            else reader.skipValue();
        }
        reader.endObject();
        //a big distance when no readable response has arrived
        return 2000000000;
    }

    /** Returns an estimate of how many meters it is to walk from l1 to l2.
     * Looks it up in the Distances table when useSpatialite is set to true, then in heredict,
	 * then asks HERE; if that fails, MULT times the straight-line distance is returned. */
	public static int heredist(Location l1, Location l2, boolean useSpatialite, SQLiteDatabase sqliteDatabase)
    {
        if (useSpatialite)
        {
            Cursor c;
            // Distances holds each pair once, with the point of smaller latitude (then longitude)
            // first. Ordering l1 and l2 the same way lets a lookup in either direction hit that
            // row.
            if (l1.getLatitude()<l2.getLatitude() || (l1.getLatitude()==l2.getLatitude() && l1.getLongitude()<l2.getLongitude()))
            {
                c=sqliteDatabase.rawQuery("SELECT distance FROM Distances WHERE lat1=? AND lon1=? AND lat2=? AND lon2=?",
                        new String[]{""+l1.getLatitude(), ""+l1.getLongitude(), ""+l2.getLatitude(), ""+l2.getLongitude()});
            }
            else
            {
                c=sqliteDatabase.rawQuery("SELECT distance FROM Distances WHERE lat1=? AND lon1=? AND lat2=? AND lon2=?",
                        new String[]{""+l2.getLatitude(), ""+l2.getLongitude(), ""+l1.getLatitude(), ""+l1.getLongitude()});
            }
            if (c.getCount()==0) c.close();
            else
            {
                c.moveToNext();
                int dist=c.getInt(0);
                c.close();
                return dist;
            }
        }
        // coordinates in decimal degrees
        String here1=Location.convert(l1.getLatitude(), Location.FORMAT_DEGREES)+" "+Location.convert(l1.getLongitude(), Location.FORMAT_DEGREES);
        String here2=Location.convert(l2.getLatitude(), Location.FORMAT_DEGREES)+" "+Location.convert(l2.getLongitude(), Location.FORMAT_DEGREES);
        int i;
        if (heredict.containsKey(here1+" "+here2))
        {
            Log.i("heredist", "heredist got from heredict");
            i=heredict.get(here1+" "+here2);
            return i;
        }
        if (heredict.containsKey(here2+" "+here1))
        {
            Log.i("heredist", "heredist got from heredict");
            i=heredict.get(here2+" "+here1);
            return i;
        }
        String url_s=here_url+"?app_id="+app_id+
                "&app_code="+app_code+
				"&waypoint0=geo!"+l1.getLatitude()+","+l1.getLongitude()+
				"&waypoint1=geo!"+l2.getLatitude()+","+l2.getLongitude()+
				"&mode=fastest;pedestrian;traffic:disabled";
        URL url;
        JsonReader reader=null;
        try
        {
            url=new URL(url_s);
            reader=new JsonReader(new InputStreamReader(url.openStream()));
        }
        catch(MalformedURLException exc)
        {
            Log.e("error", "MalformedURLException while communicating with HERE");
            // On a network or parse failure, falls back to straight-line distance times MULT. For
            // example, 1000 m straight gives 1500 m.
            return (int) (l1.distanceTo(l2)*MULT);
        }
        catch(IOException exc)
        {
            Log.e("error", "IOException while communicating with HERE: "+exc.getMessage());
            return (int) (l1.distanceTo(l2)*MULT);
        }
        try
        {
            i=distFromJson(reader);
        }
        catch (IOException exc)
        {
            Log.e("JSON parsing error", exc.getMessage());
            return (int) (l1.distanceTo(l2)*MULT);
        }
        finally
        {
            //also when the response has no distance or could not be read
            try { reader.close(); } catch (IOException exc) { Log.e("error", "IOException while closing the HERE response"); }
        }
        return i;
    }

    /** minutes between two time points **/
    public static int timeBetweenHoursAndMinutes(int h1, int min1, int h2, int min2)
    {
        // An end time before the start counts as the next day. For 23:50 to 00:10, h2 becomes 24,
        // then 23 with min2 of 70, giving 20 minutes. Equal times give 0.
        if (h2<h1) h2+=24;
        if (min2<min1) {h2--; min2+=60;}
        int result=(h2-h1)*60+(min2-min1);
        return result;
    }

    /** Dijkstra's algorithm
     * returns at most max_alternatives routes in order of arrival from @param from to @param to, leaving not before @param leaving_time,
     * walking at the given speed.
     */
    public static final ArrayList<Route> dijkstra(Location from, Location to, int route_number, Date leaving_time, double speed, int max_alternatives, SQLiteDatabase sqliteDatabase)
    {
        Calendar c=Calendar.getInstance();
        c.setTime(leaving_time);
        // A sentinel far beyond any real arrival. Nonexistent stop ids get it and are never
        // queued.
        c.add(Calendar.HOUR_OF_DAY, 2000000000); //i.e., far in the future: the latest possible arrival
        Date latest_arrival_on_walk=c.getTime();
        // Stop ids are used directly as array indices. Sorting DESC makes the first row the
        // largest id, which sizes every array. Ids are assumed non-negative, and the table must
        // not be empty, or getInt fails on the first row.
        Cursor c1 = sqliteDatabase.rawQuery("SELECT stop_id, stop_lat, stop_lon FROM stops WHERE location_type=0 ORDER BY stop_id DESC", null);
        // stop_ids going from zero
        c1.moveToNext();
        int stopIdCount=c1.getInt(0)+1;
        Location stopLocations[] = new Location[stopIdCount];
        int i;
        stopLocations[stopIdCount-1] =new Location("");
        stopLocations[stopIdCount-1].setLatitude(c1.getDouble(1));
        stopLocations[stopIdCount-1].setLongitude(c1.getDouble(2));
        //marking every other stop as nonexistent at (-1,-1) until it is read
        for (i=0; i<stopIdCount-1; i++)
        {
            stopLocations[i]=new Location("");
            stopLocations[i].setLatitude(-1);
            stopLocations[i].setLongitude(-1);
        }
        while (c1.moveToNext())
        {
            stopLocations[c1.getInt(0)].setLatitude(c1.getDouble(1));
            stopLocations[c1.getInt(0)].setLongitude(c1.getDouble(2));
        }
        c1.close();

        //ordered by timestamp, then by previous stop, then by stop
        PairComparator1 pc1=new PairComparator1();
        //the Long is the arrival time, the first Integer is the *previous* stop if exists
        // and if doesn't, it's -1; the second Integer is the stop reached
        //the DepartingLine is the one we arrive with if exists; if not, EMPTY
        PriorityQueue<Pair<Pair<Long, Integer>, Pair<Integer, DepartingLine>>> pq =
                new PriorityQueue<Pair<Pair<Long, Integer>, Pair<Integer, DepartingLine>>>(11, pc1);

        PairComparator2 pc2=new PairComparator2();
        PriorityQueue<Pair<Long, Integer>> arrivals =
                new PriorityQueue<Pair<Long, Integer>>(11, pc2);

        // heredist is in meters and already a walking distance, so speed is meters per second. For
        // example, 1200 m / 1.2 = 1000 s.
        c.setTime(leaving_time);
        c.add(Calendar.SECOND, (int) (heredist(from, to, true, sqliteDatabase)/speed));
        Date final_arrival=c.getTime();
        //walking all the way is the first candidate arrival
        arrivals.add(new Pair<Long, Integer>(final_arrival.getTime(), -1));

        Date[] arrivalDates=new Date[stopIdCount];
        long time_point;
        int[] previ=new int[stopIdCount];
        boolean[] final_arrived=new boolean[stopIdCount];
        DepartingLine[] previous_departure=new DepartingLine[stopIdCount];
        Pair<Pair<Long, Integer>, Pair<Integer, DepartingLine>> currp;

        // Every real stop is seeded with a direct walk from the origin, previous stop -1 and no
        // line. Stops at (-1,-1) only get the sentinel time.
        for (i=0; i<stopIdCount; i++)
        {
            final_arrived[i]=false;
            previous_departure[i]=DepartingLine.EMPTY;
            //if an actually *nonexistent* stop,
            // we set its time point to latest_arrival_on_walk
            if (stopLocations[i].getLatitude()==-1)
            {
                time_point=latest_arrival_on_walk.getTime();
                arrivalDates[i]=new Date(time_point);
            }
            else
            {
                previous_departure[i]=DepartingLine.EMPTY;
                c.setTime(leaving_time);
                //the walking distance to stop i in seconds (multiplied by MULT)
                c.add(Calendar.SECOND, (int) (from.distanceTo(stopLocations[i])*MULT/speed));
                arrivalDates[i]=c.getTime();
                time_point=c.getTime().getTime();
                pq.add(new Pair<Pair<Long, Integer>, Pair<Integer, DepartingLine>>(new Pair<Long, Integer>(time_point, -1),
                        new Pair<Integer, DepartingLine>(i, DepartingLine.EMPTY)));
            }
        }

        // Entries are never removed when a stop improves, so the queue can hold stale ones. Only
        // an entry whose time equals the stop's current best is processed. The search ends once
        // the earliest queued time is no longer before the best known final arrival, because
        // nothing popped later can beat it.
        while (!pq.isEmpty() && (currp=pq.poll()).first.first < (time_point=final_arrival.getTime()) )
        {
            i=currp.second.first;
            if (arrivalDates[i].getTime()!=currp.first.first) continue;
            //if there's a lower date now (we surely reached this stop), just let it go
            //else:
            final_arrived[i]=true;
            previ[i]=currp.first.second;
            previous_departure[i]=currp.second.second;
            // walking finish time
            time_point=arrivalDates[i].getTime()+(long)(stopLocations[i].distanceTo(to)*MULT/speed)*1000L;
            if (time_point<final_arrival.getTime())
            {
                final_arrival.setTime(time_point);
                arrivals.add(new Pair<>(final_arrival.getTime(), i));
            }
            // adding the edges going on foot from here
            if (!previous_departure[i].isEmpty())
            {
                for (int j=0; j<stopIdCount; j++)
                {
                    if (stopLocations[j].getLatitude()!=-1 && !final_arrived[j])
                    {
                        time_point=arrivalDates[i].getTime()+( (long) (heredist(stopLocations[i], stopLocations[j], true, sqliteDatabase)/speed)*1000L );
                        if (time_point< arrivalDates[j].getTime() )
                        //if we arrive faster this way than with previously determined ways to there
                        {
                            arrivalDates[j].setTime(time_point);
                            pq.add(new Pair<>(new Pair<>(arrivalDates[j].getTime(), i), new Pair<>(j, DepartingLine.EMPTY)));
                        }
                    }
                }
            }
            //adding the edges going by transport vehicle from here
            ArrayList<DepartingLine> timet=timetable(sqliteDatabase, i, arrivalDates[i], final_arrival, true);
            for (DepartingLine line: timet)
            {
                c.setTime(arrivalDates[i]);
                //making a date with the arrival time at the trip's next stop
                //day, month, year are unchanged in here: the arrival is later/will be earlier in the vehicle's time
                int[] nextArrivalHMS=line.nextStops.get(line.ourStopIndex+1).arrivalHMS;
                c.set(Calendar.HOUR_OF_DAY, nextArrivalHMS[0]);
                c.set(Calendar.MINUTE, nextArrivalHMS[1]);
                c.set(Calendar.SECOND, nextArrivalHMS[2]);
                time_point=c.getTimeInMillis();
                int nexti=line.nextStops.get(line.ourStopIndex+1).stopId;
                // Only the trip's next stop is relaxed. Later stops of the same trip are reached
                // when that stop is processed in turn.
                if (arrivalDates[nexti].getTime() > time_point)
                {
                    arrivalDates[nexti].setTime(time_point);
                    pq.add(new Pair<Pair<Long, Integer>, Pair<Integer, DepartingLine>>
                            (new Pair<Long, Integer>(time_point, i), new Pair<Integer, DepartingLine>(nexti, line)));
                }
            }

        }

        //returning the results
        ArrayList<Route> result=new ArrayList<Route>();

        Pair<Long, Integer> arpair;
        ArrayList<DepartingLine> curroute;
        ArrayList<Pair<Stop, Stop>> currroute_st;
        int j;
        // Candidates come out earliest arrival first, and at most max_alternatives are turned into
        // routes.
        while (!arrivals.isEmpty() && result.size() < max_alternatives)
        {
            arpair = arrivals.poll();
            curroute = new ArrayList<DepartingLine>();
            currroute_st = new ArrayList<Pair<Stop, Stop>>();
            j = arpair.second;
            //going backwards and attaching the rides; the legs reached on foot are left out
            while (j!=-1)
            {
                if (!previous_departure[j].isEmpty())
                {
                    curroute.add(0, previous_departure[j]);
                    currroute_st.add(0, new Pair<>(previous_departure[j].nextStops.get(previous_departure[j].ourStopIndex),
                            previous_departure[j].nextStops.get(previous_departure[j].ourStopIndex+1)));
                }
                j=previ[j];
            }
            if (!currroute_st.isEmpty())
            {
                int walkBefore = heredist(from, currroute_st.get(0).first.location(), true, sqliteDatabase);
                int walkAfter = heredist(currroute_st.get(currroute_st.size() - 1).second.location(), to, true, sqliteDatabase);
                //we have to subtract the walking time from the departure time and add it to the arrival time
                time_point = arrivalDates[currroute_st.get(0).first.stopId].getTime();
                Date beginDate=new Date(time_point-(long)Math.ceil(walkBefore/speed)*1000L);
                time_point=arrivalDates[ currroute_st.get(currroute_st.size()-1).second.stopId ].getTime();
                Date finalArrivalDate=new Date(time_point+(long)Math.ceil(walkAfter/speed)*1000L);

                result.add(new Route(from, to, curroute, currroute_st, beginDate, finalArrivalDate));
            } else {
                result.add(new Route(from, to, leaving_time, new Date(arpair.first)));
            }
        }

        return result;
    }
}
