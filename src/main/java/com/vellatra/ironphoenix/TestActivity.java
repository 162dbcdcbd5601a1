package com.vellatra.ironphoenix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity containing the results of the search.
 */
public class TestActivity extends AppCompatActivity {
    DataBaseHelper dbhelper;
    SQLiteDatabase db;
    int city_id;
    double v;
    ArrayList<Route> routes;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView waitTextView;



    /**
     * Compares contents with Arrays.equals rather than references; an empty s gives false.
     */
    private boolean isIn (int[][] s, int[] i) {
        // tartalmazzak-e egy int x int tombhalmaz az adott int tombot
        for (int[] sector: s) {
            if (Arrays.equals(sector, i)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        // Getting the information from the starting intent
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key. The value indexes iPTools.DATABASES, so it
        // must be in range.
        city_id = extras.getInt("city_id");

        // Setting up the database
        dbhelper = new DataBaseHelper(this, iPTools.DATABASES[city_id]);
        dbhelper.createDataBase();
        db = dbhelper.openDataBase();


        // Allows network and disk access on the main thread. Without this, the connection made by
        // heredist() below from onCreate would be rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        waitTextView = findViewById(R.id.waitTextView);

        // Setting up the RecyclerView with routes
        routes = new ArrayList<Route>();
        recyclerView = findViewById(R.id.recyclerView6);
        // Starts with an empty list and hasFinished false, so the "still searching" placeholder
        // shows until RoutingThread swaps in its result.
        RecyclerView6Adapter adapter = new RecyclerView6Adapter(getBaseContext(), routes, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        progressBar = findViewById(R.id.progressBar);
        progressBar.setProgress(0);


        Location loc1 = new Location("");
        Location loc2 = new Location("");
        loc1.setLatitude(extras.getDouble("loc1latitude"));
        loc1.setLongitude(extras.getDouble("loc1longitude"));
        loc2.setLatitude(extras.getDouble("loc2latitude"));
        loc2.setLongitude(extras.getDouble("loc2longitude"));

        v = 60;

        // heredist returns this value when the connection failed
        if (iPTools.heredist(loc1, loc2, true, db) == 2000000000) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Hiba a HERE-hez való kapcsolódáskor.").setTitle("Hiba");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Returning here means RoutingThread never starts, so the placeholder stays.
            db.close();
            return;
        }

        // Trying to determine the originally departing timepoint
        Date originalDate; // The originally departing timepoint
        // between is heredist's result divided by v and rounded up: 250 / 60 gives 5.
        int between = (int) Math.ceil(iPTools.heredist(loc1, loc2, true, db) / v);
        if (extras.getBoolean("isPassedDateArrival")) {
            // ...then we must look backwards when searching for departure times
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(extras.getLong("passedDateLong")));
            // For an arrival time, the search starts between minutes earlier: 8:30 with between 25
            // starts at 8:05.
            c.add(Calendar.MINUTE, -1 * between);

            originalDate = c.getTime();
        } else {
            originalDate = new Date(extras.getLong("passedDateLong"));
        }

        // Routing runs off the main thread, so onCreate can return and the progress views stay
        // visible in the meantime.
        new RoutingThread(loc1, loc2, between, v, originalDate, 2, extras.getBoolean("isPassedDateArrival")).start();

    }


    /**
     * Thread actually performing iPTools.dijkstra and updating the RecyclerView.
     */
    class RoutingThread extends Thread {
        // The arguments to be passed to dijkstra
        Location loc1, loc2;
        int maxtime;
        double v;
        Date date;
        int max_buses, progresscount;
        double fullprogressnumber;
        boolean isPassedDateArrival;

        RoutingThread(Location loc1, Location loc2, int maxtime, double v, Date date, int max_buses, boolean isPassedDateArrival) {
            this.loc1 = loc1;
            this.loc2 = loc2;
            this.maxtime = maxtime;
            this.v = v;
            this.date = date;
            this.max_buses = max_buses;
            this.progresscount = 0;
            this.isPassedDateArrival = isPassedDateArrival;
        }

        @Override
        public void run() {
            // Calling iPTools.dijkstra with the arguments provided on instantiation
            ArrayList<Route> data = iPTools.dijkstra(loc1, loc2, city_id, date, 1.34, 5, db);
            // the database is needed no more once the routes are found
            db.close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    waitTextView.setVisibility(View.GONE);
                    // hasFinished true makes an empty result show the no-route message instead of
                    // the searching one.
                    RecyclerView6Adapter adapter = new RecyclerView6Adapter(getBaseContext(), data, true);
                    // true removes and recycles the views of the old adapter.
                    recyclerView.swapAdapter(adapter, true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                }
            });

        }
    }

    /**
     * Tests whether the second point in time is later than or equal to the first one,
     * comparing year, month, day, hour and minute in this order.
     * @return true if the second point in time is not earlier than the first one
     */
    private boolean isLaterThanOrEqualTo(int minute, int hour, int day, int month, int year, int minute2, int hour2, int day2, int month2, int year2) {
        // Fields are compared from year down to minute, and the first difference decides. Equal
        // times give true, e.g. 10:05 against 10:05 on the same day.
        if (year2 > year) {
            return true;
        }
        if (year2 < year) {
            return false;
        }
        if (month2 > month) {
            return true;
        }
        if (month2 < month) {
            return false;
        }
        if (day2 > day) {
            return true;
        }
        if (day2 < day) {
            return false;
        }
        if (hour2 > hour) {
            return true;
        }
        if (hour2 < hour) {
            return false;
        }
        if (minute2 > minute) {
            return true;
        }
        if (minute2 >= minute) {
            return true;
        }
        return false;
    }


}
