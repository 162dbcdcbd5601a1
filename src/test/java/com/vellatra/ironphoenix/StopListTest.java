/*
 * Robolectric tests of the stop list in Activity2. Each test opens the activity with a latitude
 * and longitude in its intent, then reads the city button and the list rows;
 * TestSupport.firstTexts binds every adapter row and keeps its first text. The tests cover picking
 * the city from the position or from the popup, the accent-folded order, the letter bar and its
 * touch scrolling, search, and starting Activity3 from a tapped row.
 */
package com.vellatra.ironphoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** The stop list (Activity2): the city by position or by choice, its order, letter bar and search. */
@RunWith(RobolectricTestRunner.class)
public class StopListTest {
    /**
     * The expected order sorts with accents folded: Árpád with A, Élelmiszerpiac after Egyetem
     * because "el" follows "eg", Öntöde with O and Újváros with U.
     */
    static final List<String> GYOR = List.of("Árpád út", "Baross út", "Bisinger sétány", "Dunakapu tér", "Egyetem",
            "Élelmiszerpiac", "Öntöde utca", "Szent István út", "Újváros", "Vasútállomás");
    /**
     * Folding also decides Ady before Ágnes ("ad" < "ag") and Újperint before Ungvár ("uj" <
     * "un"); Fő utca sits at index 3, which the tap test relies on.
     */
    static final List<String> SZOMBATHELY = List.of("Ady tér", "Ágnes utca", "Éhen Gyula tér", "Fő utca",
            "Kálvária utca", "Ősz utca", "Szent Márton utca", "Újperint", "Ungvár utca");

    /**
     * setup() takes the activity through create, start and resume, so the list is filled before
     * the test reads it.
     */
    private static Activity2 open(double latitude, double longitude) {
        Intent intent = new Intent().putExtra("latitude", latitude).putExtra("longitude", longitude);
        return Robolectric.buildActivity(Activity2.class, intent).setup().get();
    }

    private static FastScrollRecyclerView list(Activity2 activity) {
        return activity.findViewById(R.id.groupnameRecyclerView);
    }

    /**
     * The button text carries the city between a fixed prefix and a trailing arrow, so the
     * assertions compare the whole string.
     */
    private static String city(Activity2 activity) {
        return ((Button) activity.findViewById(R.id.city_button)).getText().toString();
    }

    @Test
    public void thePositionChoosesTheCity() {
        Activity2 szombathely = open(TestSupport.SZOMBATHELY[0], TestSupport.SZOMBATHELY[1]);
        assertEquals("Város: Szombathely ˅", city(szombathely));
        assertEquals(SZOMBATHELY, TestSupport.firstTexts(list(szombathely)));

        // The position (0, 0) matches neither city, and the activity falls back to Győr, the first
        // entry of the popup.
        Activity2 unknown = open(0, 0);
        assertEquals("Város: Győr ˅", city(unknown));
        assertEquals(GYOR, TestSupport.firstTexts(list(unknown)));
    }

    @Test
    public void thePopupSwitchesTheCity() {
        Activity2 activity = open(0, 0);
        activity.findViewById(R.id.city_button).performClick();
        // The click shows a PopupMenu; Robolectric's shadow hands back the latest one so its items
        // can be read.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) cities.add(popup.getMenu().getItem(i).getTitle().toString());
        assertEquals(List.of("Győr", "Szombathely"), cities);
        MenuItem szombathely = popup.getMenu().getItem(1);
        // The shadow's listener is called directly with item 1, as a tap on that item would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(szombathely);
        assertEquals("Város: Szombathely ˅", city(activity));
        assertEquals(SZOMBATHELY, TestSupport.firstTexts(list(activity)));
    }

    @Test
    public void theLetterBarFoldsAccentsAndScrollsToItsLetter() {
        Activity2 activity = open(0, 0);
        FastScrollRecyclerView list = list(activity);
        // Sections are the distinct folded first letters in list order. For example, B, B gives
        // one B, E and É give one E, and Ö gives O. getMapIndex maps each letter to its first row:
        // E to 4 (Egyetem), O to 6 (Öntöde), U to 8 (Újváros).
        assertEquals(List.of("A", "B", "D", "E", "O", "S", "U", "V"), List.of(list.getSections()));
        assertEquals(4, (int) list.getMapIndex().get("E"));
        assertEquals(6, (int) list.getMapIndex().get("O"));
        assertEquals(8, (int) list.getMapIndex().get("U"));

        // touching the bar at its fourth letter, E, scrolls to Egyetem
        float x = list.getWidth() - 2, y = list.getHeight() * 3.5f / 8;
        // With eight letters spread over the height, 3.5/8 lands in the middle of the slot with
        // index 3, E. The x coordinate, two pixels in from the right edge, keeps the touch on the
        // bar.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the scroll the touch posted; without it the first visible
        // position would still be 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void searchIgnoresAccentsAndPutsTheBeginningsFirst() {
        Activity2 activity = open(0, 0);
        EditText search = activity.findViewById(R.id.searchEditText);
        // Every Győr name that holds an e or é after folding matches. The two that start with it
        // come first, and the rest keep the list order.
        List<String> expected = List.of("Egyetem", "Élelmiszerpiac", "Bisinger sétány", "Dunakapu tér", "Öntöde utca",
                "Szent István út");
        search.setText("É");
        assertEquals(expected, TestSupport.firstTexts(list(activity)));
        // Lower-case "e" gives the same rows as "É", so matching ignores both case and accents.
        search.setText("e");
        assertEquals(expected, TestSupport.firstTexts(list(activity)));
        assertEquals(0, list(activity).getItemDecorationCount()); // no letter bar on a search
        search.setText("xyz");
        // When nothing matches, the adapter shows one row with a message instead of an empty list.
        assertEquals(List.of("Nincs találat."), TestSupport.firstTexts(list(activity)));
    }

    @Test
    public void tappingANameOpensItsBoard() {
        Activity2 activity = open(TestSupport.SZOMBATHELY[0], TestSupport.SZOMBATHELY[1]);
        // The RecyclerView needs a layout pass before findViewHolderForAdapterPosition can return
        // a holder.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 3 of the Szombathely list is Fő utca.
        list(activity).findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity3.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra("isLocationBased", true));
        // The city_id 1 is Szombathely's index, the second popup entry; Győr is 0.
        assertEquals(1, intent.getIntExtra("city_id", 0));
        // Starting Activity3 from the captured intent checks that the extras are enough to show
        // the tapped group's name.
        Activity3 board = Robolectric.buildActivity(Activity3.class, intent).setup().get();
        assertEquals("Fő utca", ((TextView) board.findViewById(R.id.groupnameTextView)).getText().toString());
    }
}
