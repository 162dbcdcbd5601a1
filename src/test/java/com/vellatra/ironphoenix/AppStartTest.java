/*
 * Robolectric tests of the start screen: the launcher activity resolved from the manifest, its
 * texts, and the activities its three buttons start, with and without a GPS position. Started
 * intents are read from the shadow; for the board and the help they are built into real activities
 * to check what they show.
 */
package com.vellatra.ironphoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start: the manifest's launcher, as the README's start command runs it, and its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @SuppressWarnings("unchecked")
    private static Activity launch() throws Exception {
        // Resolves the launcher from the package's manifest instead of naming MainActivity, so a
        // wrong launcher entry fails the tests.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup() runs create, start and resume, so the layout and the listeners are in place.
        return Robolectric.buildActivity(activity, launcher).setup().get();
    }

    /** The README's start command: the launcher's screen, printed. */
    @Test
    public void startShowsTheMainScreen() throws Exception {
        TestSupport.pointAtHereStandIn();
        Activity activity = launch();
        // Every text of the view tree, printed below so that a run shows the start screen.
        List<String> screen = TestSupport.texts(activity.getWindow().getDecorView());
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : screen) System.out.println(text);
        // The class check confirms that the manifest's launcher is MainActivity.
        assertEquals(MainActivity.class, activity.getClass());
        assertTrue(screen.containsAll(Arrays.asList("Menetrend a jelenlegi helyzetemhez",
                "Megálló kiválasztása listából", "Súgó")));
    }

    @Test
    public void positionButtonOpensTheBoardOfTheNearestStopGroup() throws Exception {
        TestSupport.setGpsPosition(47.2310, 16.6300); // beside Fő utca, Szombathely
        Activity main = launch();
        main.findViewById(R.id.locationButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity3.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isLocationBased", false));
        // Built from the very intent, so Activity3 runs its nearest-group search over every city
        // database.
        Activity board = Robolectric.buildActivity(Activity3.class, intent).setup().get();
        assertEquals("Fő utca", ((TextView) board.findViewById(R.id.groupnameTextView)).getText().toString());

        // A position in another city: the search must switch city_id as well as the group.
        TestSupport.setGpsPosition(47.6998, 17.6352); // at Dunakapu tér, Győr
        main.findViewById(R.id.locationButton).performClick();
        board = Robolectric.buildActivity(Activity3.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Dunakapu tér", ((TextView) board.findViewById(R.id.groupnameTextView)).getText().toString());
    }

    @Test
    public void withNoPositionTheBoardIsNotOpenedAndTheStopListIsOpenedAtZero() throws Exception {
        Activity main = launch();
        // with no permission yet, the start asks for it
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        // Without permission, lastKnownPosition is null, so the button only shows the toast.
        main.findViewById(R.id.locationButton).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("A jelenlegi helyzete nem ismert.", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.listButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity2.class.getName(), intent.getComponent().getClassName());
        // -1 as the default makes a missing extra fail; 0 is what MainActivity sends for an
        // unknown position.
        assertEquals(0, intent.getDoubleExtra("latitude", -1), 0);
        assertEquals(0, intent.getDoubleExtra("longitude", -1), 0);
    }

    @Test
    public void listButtonPassesThePositionAndHelpOpensTheHelp() throws Exception {
        TestSupport.setGpsPosition(TestSupport.SZOMBATHELY[0], TestSupport.SZOMBATHELY[1]);
        Activity main = launch();
        main.findViewById(R.id.listButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A delta of 0 demands the exact coordinates.
        assertEquals(TestSupport.SZOMBATHELY[0], intent.getDoubleExtra("latitude", 0), 0);
        assertEquals(TestSupport.SZOMBATHELY[1], intent.getDoubleExtra("longitude", 0), 0);

        main.findViewById(R.id.helpButton).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        Activity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The help text names the list button by its label, in quotes.
        assertTrue(((TextView) help.findViewById(R.id.helpTextView)).getText().toString()
                .contains("\"Megálló kiválasztása listából\""));
    }
}
