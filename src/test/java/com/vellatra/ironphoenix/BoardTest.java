/*
 * Robolectric tests of the departures board, built straight from explicit extras for two cities,
 * and of the screens it starts: a trip's stops, the map, the stop list and the route planner. Each
 * test builds Activity3 with board(), drives its buttons and dialogs, and reads the lists as rows
 * of texts through TestSupport. follow() turns started intents into real activities. Tests wait by
 * idling the main looper, and for routes by polling until the progress bar hides.
 */
package com.vellatra.ironphoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The departures board (Activity3) and what it opens: a trip's stops, the map, the stop list, routes. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    @Before
    public void pointAtHere() throws Exception {
        TestSupport.pointAtHereStandIn();
    }

    private static Activity3 board(int city_id, String groupname, int month, int day, int hour, int minute) {
        // December boards are in 2026 and other months in 2027. month is 1-based here, as month
        // 12, day 17 shows as "2026.12.17".
        int year = month == 12 ? 2026 : 2027;
        Intent intent = new Intent().putExtra("isLocationBased", false).putExtra("groupname", groupname)
                .putExtra("city_id", city_id).putExtra("date", TimetableTest.at(year, month, day, hour, minute).getTime());
        return Robolectric.buildActivity(Activity3.class, intent).setup().get();
    }

    private static void click(View view) {
        view.performClick();
        // Idling runs what the click posted, such as the next dialog or a new list layout, before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<List<String>> departures(Activity activity) {
        return TestSupport.rows(activity.findViewById(R.id.recyclerView3));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        // Building from the started intent checks that its extras alone are enough for the target.
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    @Test
    public void boardsListDeparturesWithPlatformAndWheelchair() {
        Activity3 gyor = board(0, "Árpád út", 12, 17, 7, 0);
        assertEquals("2026.12.17. 07:00", ((TextView) gyor.findViewById(R.id.dateTextView)).getText().toString());
        List<List<String>> rows = departures(gyor);
        // Columns are time, line → direction, platform, wheelchair mark and tap hint.
        assertEquals(List.of("07:03", "2 → Dunakapu tér", "Kocsiállás: A", "♿", "Részletekért érintse meg..."), rows.get(0));
        assertEquals(List.of("07:06", "2 → Vasútállomás", "Kocsiállás: B", "♿", "Részletekért érintse meg..."), rows.get(1));
        // A departure without the wheelchair mark has one column fewer, not an empty one.
        assertEquals(List.of("08:06", "2 → Vasútállomás", "Kocsiállás: B", "Részletekért érintse meg..."), rows.get(4));

        // City 1 reads its own database and gives its own lines.
        List<List<String>> szombathely = departures(board(1, "Ady tér", 12, 17, 7, 0));
        assertEquals(List.of("07:11", "7 → Ungvár utca", "Kocsiállás: A", "♿", "Részletekért érintse meg..."), szombathely.get(0));
    }

    @Test
    public void anotherDateReloadsTheBoard() {
        Activity3 board = board(0, "Árpád út", 12, 17, 7, 0);
        board.findViewById(R.id.dateButton).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is 0-based: 2 is March, shown as 03 below.
        date.updateDate(2027, 2, 13); // a Saturday
        click(date.getButton(Dialog.BUTTON_POSITIVE));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 0);
        click(time.getButton(Dialog.BUTTON_POSITIVE));
        assertEquals("2027.03.13. 10:00", ((TextView) board.findViewById(R.id.dateTextView)).getText().toString());
        assertEquals("12:03", departures(board).get(0).get(0)); // the weekend service, every three hours
    }

    @Test
    public void theLineChoiceListsOnlyTheCheckedLines() {
        Activity3 board = board(0, "Árpád út", 12, 17, 7, 0);
        // click() idles, so the dialog exists when it is read.
        click(board.findViewById(R.id.linesButton));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Length-first order puts "2" before "11"; plain string order would put "11" first.
        assertEquals(List.of("2", "11"), List.of(shadowOf(dialog).getItems()));
        shadowOf(dialog).clickOnItem(0); // unchecks line 2
        click(dialog.getButton(Dialog.BUTTON_POSITIVE));
        for (List<String> row : departures(board)) assertTrue(row.get(1).startsWith("11 → "));

        click(board.findViewById(R.id.linesButton));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1); // unchecks line 11 as well
        click(dialog.getButton(Dialog.BUTTON_POSITIVE));
        // With every line left out, the list holds a single message row, different from the
        // no-more-departures message below.
        assertEquals(List.of(List.of("A kiválasztott járatok már nem indulnak éjfélig.")), departures(board));
    }

    @Test
    public void aClosedStopAndALateHourHaveTheirMessages() {
        // Fő utca in city 1 is closed, so every departure is dropped and the closed-stop message
        // shows instead.
        assertEquals(List.of(List.of("A megálló ideiglenesen le van zárva.")), departures(board(1, "Fő utca", 12, 17, 7, 0)));
        // At 23:50 nothing leaves before midnight, and that case has its own message.
        assertEquals(List.of(List.of("Ebből a megállóból már nem indul több járat éjfélig.")),
                departures(board(0, "Árpád út", 12, 17, 23, 50)));
    }

    @Test
    public void aDepartureOpensItsTripWithOurStopInBold() {
        Activity3 board = board(0, "Árpád út", 12, 17, 7, 0);
        // Lays out the list so that view holders exist for the tap.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) board.findViewById(R.id.recyclerView3)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity4 trip = follow(board, Activity4.class);
        // The first three texts of the trip screen: line and direction, group, and departure time.
        assertEquals(List.of("2 → Dunakapu tér", "Árpád út", "Indulás: 07:03"),
                TestSupport.texts(trip.getWindow().getDecorView()).subList(0, 3));
        RecyclerView stops = trip.findViewById(R.id.recyclerView4);
        // The trip is listed from its first stop; our stop carries the scroll hint.
        assertEquals(List.of(List.of("07:00", "Vasútállomás"), List.of("07:03", "Árpád út (tekerjen feljebb...)"),
                List.of("07:06", "Baross út"), List.of("07:09", "Dunakapu tér")), TestSupport.rows(stops));
        TextView ours = stops.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.nextStopTextView);
        // Our stop is also shown in bold.
        assertEquals(Typeface.BOLD, ours.getTypeface().getStyle());

        // further on the trip, tapping the first stop leaves the stops before ours but one
        board = board(0, "Baross út", 12, 17, 7, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) board.findViewById(R.id.recyclerView3)).findViewHolderForAdapterPosition(1).itemView.performClick();
        stops = follow(board, Activity4.class).findViewById(R.id.recyclerView4);
        click(stops.findViewHolderForAdapterPosition(0).itemView);
        // Texts come flattened, two per stop: three of the four stops remain.
        assertEquals(List.of("07:03", "Árpád út", "07:06", "Baross út (tekerjen feljebb...)", "07:09", "Dunakapu tér"), TestSupport.texts(stops));
        // Our stop is now row 1, still bold.
        ours = stops.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.nextStopTextView);
        assertEquals(Typeface.BOLD, ours.getTypeface().getStyle());
    }

    @Test
    public void theMapShowsThePlatformsAndOurPosition() {
        // Granted before the board opens, so the map can follow the GPS position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity3 board = board(0, "Árpád út", 12, 17, 7, 0);
        board.findViewById(R.id.mapButton).performClick();
        FullMapActivity map = follow(board, FullMapActivity.class);
        // Two fixes in a row; only the later one must show.
        TestSupport.setGpsPosition(47.6870, 17.6330);
        TestSupport.setGpsPosition(47.6880, 17.6340); // the marker moves with us
        shadowOf(Looper.getMainLooper()).idle();
        List<String> markers = new ArrayList<>();
        for (Overlay overlay : ((MapView) map.findViewById(R.id.fullMapFragment)).getOverlays()) {
            Marker marker = (Marker) overlay;
            markers.add(marker.getTitle() + " " + marker.getPosition().getLatitude() + "," + marker.getPosition().getLongitude());
        }
        // Platforms B and A, then the user's marker with no title, at the last fix.
        assertEquals(List.of("B 47.6874,17.6352", "A 47.6872,17.6348", "null 47.688,17.634"), markers);
    }

    @Test
    public void theListButtonGoesBackToTheSameCity() {
        Activity3 board = board(1, "Ady tér", 12, 17, 7, 0);
        board.findViewById(R.id.listButton).performClick();
        Activity2 list = follow(board, Activity2.class);
        // The list opens on the board's city, here city 1.
        assertEquals("Város: Szombathely ˅", ((TextView) list.findViewById(R.id.city_button)).getText().toString());
    }

    private static List<List<String>> routes(TestActivity planner) throws InterruptedException {
        // Polls up to 1000 times at 20 ms, idling the looper each time while the progress bar
        // shows; the sleep gives the planner's work outside the looper time to finish.
        for (int i = 0; i < 1000 && planner.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return TestSupport.rows(planner.findViewById(R.id.recyclerView6));
    }

    @Test
    public void aRouteIsPlannedByDepartureOrByArrival() throws Exception {
        TestSupport.setGpsPosition(47.6809, 17.6348); // at Vasútállomás
        // Departure mode at 06:55, towards Dunakapu tér.
        Activity3 board = board(0, "Dunakapu tér", 12, 17, 6, 55);
        board.findViewById(R.id.routeButton).performClick();
        TestActivity planner = follow(board, TestActivity.class);
        List<List<String>> found = routes(planner);
        List<String> bus = found.get(0);
        assertEquals("2, 2, 2", bus.get(1));
        assertEquals("Vasútállomás → Árpád út → Baross út → Dunakapu tér", bus.get(3));
        // The first leg leaves the stop at 07:00; the row text is the failure message.
        assertTrue(bus.get(4), bus.get(4).startsWith("A megállóból indul 07:00-kor, "));
        // a row that showed the walk shows the bus's stops once it is reused for the bus
        RecyclerView list = planner.findViewById(R.id.recyclerView6);
        // Binds one fresh holder twice, last row first and then the first row, as the list would
        // when recycling.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, found.size() - 1);
        list.getAdapter().bindViewHolder(holder, 0);
        // The rebound holder must read exactly like the first row did.
        assertEquals(bus, TestSupport.texts(holder.itemView));

        TestSupport.setGpsPosition(47.6990, 17.6350); // a short walk from Dunakapu tér
        board = board(0, "Dunakapu tér", 12, 17, 12, 0);
        // Arrival mode: 12:00 is read as the arrival time.
        board.findViewById(R.id.arrivalCheckBox).performClick();
        board.findViewById(R.id.routeButton).performClick();
        List<String> walk = routes(follow(board, TestActivity.class)).get(0);
        // The first offer is the walk.
        assertEquals(List.of("2 perc", "Séta", "Javasolt indulás 11:58-kor, várható érkezés 11:59-kor"), walk);
    }

    @Test
    public void aRouteFromTooFarShowsTheErrorAndNoPositionAToast() throws Exception {
        // No GPS position is set in this test, so the route button only shows the toast.
        Activity3 board = board(0, "Dunakapu tér", 12, 17, 12, 0);
        board.findViewById(R.id.routeButton).performClick();
        assertNull(shadowOf(board).getNextStartedActivity());
        assertEquals("A jelenlegi helyzete nem ismert.", ShadowToast.getTextOfLatestToast());

        TestSupport.setGpsPosition(47.4979, 19.0402); // over 100 km away
        board.findViewById(R.id.routeButton).performClick();
        // The planner still opens, then shows the connection error dialog.
        TestActivity planner = follow(board, TestActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hiba a HERE-hez való kapcsolódáskor.", shadowOf(dialog).getMessage().toString());
        // no routing starts: the list keeps its waiting row
        assertEquals(List.of(List.of("Egyelőre nem találtunk útvonalat...")), TestSupport.rows(planner.findViewById(R.id.recyclerView6)));
    }
}
