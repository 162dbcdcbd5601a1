/*
 * Robolectric tests of iPTools' static queries against the Győr database. Before each test,
 * DataBaseHelper copies and opens the database, and iPTools.here_url is pointed at a local HTTP
 * server that answers with great-circle walking distances. Departures are turned into "HH:MM
 * line+letter" strings so whole timetables compare as lists. The tests cover calendar and
 * calendar_dates exceptions, headsigns, uniquifying, the merged group board, dijkstra routes, the
 * distance lookup order and closures.
 */
package com.vellatra.ironphoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** iPTools over the shipped Győr database: timetables, the stop-group board, routes, distances, closures. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    // platforms of the Győr database
    static final int ARPAD_A = 11, VASUTALLOMAS_A = 13, DUNAKAPU_A = 17;
    /**
     * A fresh handle is opened before each test.
     */
    private SQLiteDatabase db;

    @Before
    public void openGyor() throws Exception {
        // This must run before any heredist or dijkstra call. The server starts only once per JVM,
        // but the URL is set again each time, because one test overwrites it.
        TestSupport.pointAtHereStandIn();
        // createDataBase must come before openDataBase, which opens the copy it makes.
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication(), iPTools.DATABASES[0]);
        helper.createDataBase();
        db = helper.openDataBase();
    }

    /**
     * clear() zeroes seconds and milliseconds, so exact Date equality works. The month is 1-based
     * here, so it is shifted for Calendar's 0-based months. The time is in the default time zone.
     */
    static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTime();
    }

    /**
     * For example, departureHMS {7, 3}, line "2" and letter "A" become "07:03 2A".
     */
    private static List<String> times(List<DepartingLine> lines) {
        List<String> times = new ArrayList<>();
        for (DepartingLine l : lines)
            times.add(String.format("%02d:%02d %s%s", l.departureHMS[0], l.departureHMS[1], l.linenumber, l.stopLetter));
        return times;
    }

    @Test
    public void timetableFollowsTheCalendarAndItsExceptions() {
        // Thursday: the weekday service, hourly; the 08:03 of line 2 takes no one on at Árpád út
        assertEquals(List.of("07:03 2A", "07:16 11A", "08:16 11A", "09:03 2A", "09:16 11A"),
                times(iPTools.timetable(db, ARPAD_A, at(2026, 12, 17, 7, 0), at(2026, 12, 17, 9, 59), false)));
        // Saturday: the weekend service, every three hours
        List<String> saturday = times(iPTools.timetable(db, ARPAD_A, at(2027, 3, 13, 6, 0), at(2027, 3, 13, 11, 59), false));
        // The weekend service runs every three hours, so 06:03 is followed by 09:03.
        assertEquals(List.of("06:03 2A", "06:16 11A", "09:03 2A", "09:16 11A"), saturday);
        // 15 March 2027, a Monday: calendar_dates removes the weekday service and adds the weekend one
        assertEquals(saturday, times(iPTools.timetable(db, ARPAD_A, at(2027, 3, 15, 6, 0), at(2027, 3, 15, 11, 59), false)));
    }

    @Test
    public void timetableTakesTheStopHeadsignDropsLastStopsAndUniquifies() {
        // The from and to values span the whole service day for the Dunakapu and uniquify checks
        // below.
        Date from = at(2026, 12, 17, 5, 0), to = at(2026, 12, 17, 23, 59);
        // The half-hour window leaves just the first two departures from Vasútállomás.
        List<DepartingLine> vasutallomas = iPTools.timetable(db, VASUTALLOMAS_A, from, at(2026, 12, 17, 5, 30), false);
        assertEquals("Dunakapu tér", vasutallomas.get(0).direction); // line 2: the trip's headsign
        assertEquals("21", vasutallomas.get(1).linenumber);
        assertEquals("Bisinger sétány – Újváros", vasutallomas.get(1).direction); // the stop's headsign
        assertEquals(0, vasutallomas.get(1).ourStopIndex);
        assertEquals("Szent István út", vasutallomas.get(1).nextStops.get(1).groupName);
        // Dunakapu tér ends line 2 one way: only the other way leaves from it
        for (DepartingLine l : iPTools.timetable(db, DUNAKAPU_A, from, to, false)) assertEquals(1, l.directionNumber);
        // uniquified: each line and direction once, its first departure
        assertEquals(List.of("05:03 2A", "05:16 11A"), times(iPTools.timetable(db, ARPAD_A, from, to, true)));
    }

    @Test
    public void groupTimeTableMergesThePlatformsInTimeOrder() {
        // Platforms A and B of Árpád út are merged from 07:00 in time order. At the 07:16 tie, 11A
        // comes before 11B.
        List<String> board = times(iPTools.groupTimeTable(db, "Árpád út", at(2026, 12, 17, 7, 0)));
        assertEquals(List.of("07:03 2A", "07:06 2B", "07:16 11A", "07:16 11B", "08:06 2B"), board.subList(0, 5));
        assertEquals("23:16 11B", board.get(board.size() - 1)); // until the end of the day
    }

    @Test
    public void dijkstraWalksAShortHop() {
        // The two points lie on one meridian, 0.0007° of latitude apart, about 78 m, so the
        // fastest route has no bus line.
        ArrayList<Route> routes = iPTools.dijkstra(TestSupport.location(47.6873, 17.6350),
                TestSupport.location(47.6880, 17.6350), 0, at(2026, 12, 17, 7, 0), 1.34, 5, db);
        assertFalse(routes.get(0).hasLines());
        assertTrue(routes.get(0).getInterval() < 5);
    }

    @Test
    public void dijkstraRidesTheBusByItsTimetable() {
        // from Vasútállomás to Dunakapu tér: line 2 leaves at 07:00 and arrives at 07:09
        Date leaving = at(2026, 12, 17, 6, 55);
        ArrayList<Route> routes = iPTools.dijkstra(TestSupport.location(47.6809, 17.6348),
                TestSupport.location(47.6998, 17.6348), 0, leaving, 1.34, 5, db);
        Route bus = routes.get(0);
        assertTrue(bus.hasLines());
        assertEquals("2", bus.lines.get(0).linenumber);
        assertEquals(7, bus.lines.get(0).departureHMS[0]);
        assertEquals(0, bus.lines.get(0).departureHMS[1]);
        // Each stops entry pairs a boarding stop (first) with an alighting stop (second).
        assertEquals("Vasútállomás", bus.stops.get(0).first.groupName);
        assertEquals("Dunakapu tér", bus.stops.get(bus.stops.size() - 1).second.groupName);
        assertEquals(at(2026, 12, 17, 7, 9), bus.arrivalDate);
        assertFalse(routes.get(routes.size() - 1).hasLines()); // walking all the way comes later
        assertTrue(routes.get(routes.size() - 1).arrivalDate.after(bus.arrivalDate));
    }

    @Test
    public void heredistAsksTheTableThenHereThenFallsBack() {
        Location vasutallomas = TestSupport.location(47.6809, 17.6348), dunakapu = TestSupport.location(47.6998, 17.6348);
        // With the flag true, the stored Distances row answers even with the ends swapped.
        assertEquals(2626, iPTools.heredist(dunakapu, vasutallomas, true, db)); // Distances, either way round
        int here = iPTools.heredist(vasutallomas, dunakapu, false, db);
        // With the flag false, the local server answers. Its haversine metres differ from
        // Location.distanceTo by under 25 m.
        assertEquals(vasutallomas.distanceTo(dunakapu), here, 25);
        // too far to walk: no route, a big distance
        assertEquals(2000000000, iPTools.heredist(vasutallomas, TestSupport.location(47.2307, 16.6218), false, db));
        // nothing answers: MULT times the straight line
        iPTools.here_url = "http://127.0.0.1:9/routing/7.2/calculateroute.json";
        // The straight line is multiplied by MULT and cast to int, which cuts off the fraction.
        assertEquals((int) (vasutallomas.distanceTo(dunakapu) * iPTools.MULT), iPTools.heredist(vasutallomas, dunakapu, false, db));
    }

    @Test
    public void closuresCloseTheirCitysGroupOrOnePlace() {
        // City 1 is Szombathely, and its Fő utca closure covers the whole group, so any position
        // counts.
        assertTrue(iPTools.isClosed(1, "Fő utca", 47.2306, 16.631));
        assertTrue(iPTools.isClosedForAll(1, "Fő utca"));
        // The same name in city 0 is not closed, so closures are kept per city.
        assertFalse(iPTools.isClosed(0, "Fő utca", 47.2306, 16.631));
        assertFalse(iPTools.isClosedForAll(1, "Ady tér"));
        // The closures array is swapped for the test and restored in finally, so later tests see
        // the shipped list.
        Closure[] closed = iPTools.closed;
        try {
            // A closure with a stop position closes only that place. A point about 0.0004° away is
            // open, and the group as a whole is not closed.
            Closure platform = new Closure("Ady tér", 1);
            platform.stop.setLatitude(47.2306);
            platform.stop.setLongitude(16.6216);
            iPTools.closed = new Closure[]{platform};
            assertTrue(iPTools.isClosed(1, "Ady tér", 47.2306, 16.6216));
            assertFalse(iPTools.isClosed(1, "Ady tér", 47.2308, 16.622));
            assertFalse(iPTools.isClosedForAll(1, "Ady tér"));
        } finally {
            iPTools.closed = closed;
        }
    }
}
