/*
 * Shows the departures of one stop group from a chosen moment, read from one city's timetable
 * database. onCreate fixes the group and city either from the extras or, for a position, by
 * scanning every city database for the nearest group; it then opens that city's database and calls
 * loadDepartures. loadDepartures rereads the timetable from date and keeps only departures from
 * platforms that are not closed. showDepartures then leaves out uncheckedLines and rebuilds the
 * list adapter. chooseDate changes date and reloads, while chooseLines only changes uncheckedLines
 * and redisplays, so the line choice survives a date change. The buttons pass the city to the stop
 * list, and the group and current date to the map and the route planner as well.
 */
package com.vellatra.ironphoenix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * The departures board of a stop group, from a given moment until midnight.
 */
public class Activity3 extends AppCompatActivity {
    private boolean isLocationBased; // Whether the stop group is the one nearest to the user
    /**
     * Matched against stop_name of the location_type=1 row in the route query, shown as the title,
     * and passed to the map and the board adapter.
     */
    private String groupname;
    private int city_id; // Index of the city in iPTools.CITIES and iPTools.DATABASES
    private Date date; // The board starts from here
    /**
     * Read-only database of city_id, opened in onCreate and queried by loadDepartures and by the
     * route button.
     */
    private SQLiteDatabase db;
    /**
     * Refilled by every loadDepartures and never filtered by line, so showDepartures and
     * chooseLines always see every line at the moment.
     */
    private ArrayList<DepartingLine> departures = new ArrayList<>(); // from the open platforms
    /**
     * Kept across date changes, since loadDepartures does not touch it; a line left out stays left
     * out when a later board shows it again.
     */
    private HashSet<String> uncheckedLines = new HashSet<>(); // lines left out in the line choice
    private RecyclerView recyclerView;
    private TextView dateTextView;

    /**
     * The distance in meters between two points with heights el1 and el2 in meters, along the
     * great circle (haversine formula), the height difference added by Pythagoras.
     */
    public static double distance(double lat1, double lat2, double lon1, double lon2, double el1, double el2) {
        final double R = 6371000; // radius of the Earth in meters
        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        // 2·atan2(√a, √(1−a)) is the central angle in radians. Example: two points one degree of
        // latitude apart on a meridian give latDistance ≈ 0.017453, a ≈ 0.0000762 and flat ≈
        // 6371000 × 0.017453 ≈ 111195 m.
        double flat = R * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double height = el1 - el2;
        // With flat 300 m and a height difference of 400 m, the result is 500 m.
        return Math.sqrt(flat * flat + height * height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_3);

        Bundle extras = getIntent().getExtras();
        // Only these two extras are read in both modes; the others depend on the mode.
        isLocationBased = extras.getBoolean("isLocationBased");
        date = new Date(extras.getLong("date"));
        // findNearestGroup sets groupname and city_id, so it must run before the database of
        // city_id is opened below; if no city has a group, both keep their defaults, null and 0.
        if (isLocationBased) {
            findNearestGroup(extras.getDouble("latitude"), extras.getDouble("longitude"));
        } else {
            groupname = extras.getString("groupname");
            city_id = extras.getInt("city_id");
        }
        DataBaseHelper dbhelper = new DataBaseHelper(this, iPTools.DATABASES[city_id]);
        // Copies the city's asset database on first use, so openDataBase finds a file.
        dbhelper.createDataBase();
        db = dbhelper.openDataBase();

        ((TextView) findViewById(R.id.groupnameTextView)).setText(groupname);
        dateTextView = findViewById(R.id.dateTextView);
        recyclerView = findViewById(R.id.recyclerView3);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Final so the route listener can reach it; its state is read at the click, not here.
        final CheckBox arrivalCheckBox = findViewById(R.id.arrivalCheckBox);

        findViewById(R.id.dateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseDate();
            }
        });
        findViewById(R.id.linesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseLines();
            }
        });
        findViewById(R.id.mapButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current date, which chooseDate may have changed since onCreate.
                Intent switchIntent = new Intent(Activity3.this, FullMapActivity.class);
                switchIntent.putExtra("city_id", city_id);
                switchIntent.putExtra("groupname", groupname);
                switchIntent.putExtra("isLocationBased", isLocationBased);
                switchIntent.putExtra("date", date.getTime());
                startActivity(switchIntent);
            }
        });
        findViewById(R.id.listButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent switchIntent = new Intent(Activity3.this, Activity2.class);
                // Activity2 gets only the city, no position; BoardTest checks that it opens on the
                // same city.
                switchIntent.putExtra("gotHereFromActivity3", true);
                switchIntent.putExtra("city_id", city_id);
                startActivity(switchIntent);
            }
        });
        findViewById(R.id.routeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null without location permission or without a GPS fix; then only the toast shows
                // and no planner starts.
                Location position = MainActivity.lastKnownPosition(Activity3.this);
                if (position == null) {
                    Toast.makeText(Activity3.this, "A jelenlegi helyzete nem ismert.", Toast.LENGTH_LONG).show();
                    return;
                }
                //From our position to this stop group's
                Intent switchIntent = new Intent(Activity3.this, TestActivity.class);
                switchIntent.putExtra("loc1latitude", position.getLatitude());
                switchIntent.putExtra("loc1longitude", position.getLongitude());
                // The group's own row (location_type=1) gives the destination coordinates; the
                // user's position is the start.
                Cursor c = db.rawQuery("SELECT stop_lat, stop_lon FROM stops WHERE location_type=1 AND stop_name=? LIMIT 1",
                        new String[]{groupname});
                c.moveToFirst();
                switchIntent.putExtra("loc2latitude", c.getDouble(0));
                switchIntent.putExtra("loc2longitude", c.getDouble(1));
                c.close();
                switchIntent.putExtra("city_id", city_id);
                switchIntent.putExtra("passedDateLong", date.getTime());
                // Whether the passed date counts as an arrival time, taken from the check box at
                // the moment of the click.
                switchIntent.putExtra("isPassedDateArrival", arrivalCheckBox.isChecked());
                startActivity(switchIntent);
            }
        });

        // Called last, because loadDepartures writes dateTextView and showDepartures sets the
        // adapter of recyclerView, both found above.
        loadDepartures();
    }

    // The stop group nearest to the given position, in any of the cities
    private void findNearestGroup(double latitude, double longitude) {
        // Starting from MAX_VALUE lets the first stop win; the strict < keeps the earlier city,
        // and the earlier row, on a tie.
        double shortest_distance = Double.MAX_VALUE;
        for (int i = 0; i < iPTools.DATABASES.length; i++) {
            // Each city database is copied if needed, scanned whole and closed; the winning one is
            // opened again in onCreate.
            DataBaseHelper myDbHelper = new DataBaseHelper(this, iPTools.DATABASES[i]);
            myDbHelper.createDataBase();
            SQLiteDatabase mydb = myDbHelper.openDataBase();
            Cursor c = mydb.rawQuery("SELECT stop_name, stop_lat, stop_lon FROM stops WHERE location_type=1", null);
            while (c.moveToNext()) {
                // Both heights are 0, so only the great-circle distance counts.
                double this_distance = distance(latitude, c.getDouble(1), longitude, c.getDouble(2), 0, 0);
                if (this_distance < shortest_distance) {
                    shortest_distance = this_distance;
                    groupname = c.getString(0);
                    city_id = i;
                }
            }
            c.close();
            mydb.close();
        }
    }

    // Reads the departures from date on, leaving out those from closed platforms
    private void loadDepartures() {
        // For example, 17 December 2026 at 07:00 shows as "2026.12.17. 07:00".
        dateTextView.setText(DateFormat.format("yyyy.MM.dd. HH:mm", date));
        // Cleared so that a new date replaces the list instead of adding to it.
        departures.clear();
        for (DepartingLine departingLine : iPTools.groupTimeTable(db, groupname, date)) {
            // The departure's own platform within its trip; its coordinates go to isClosed
            // together with the city and the group.
            Stop ourStop = departingLine.nextStops.get(departingLine.ourStopIndex);
            if (!iPTools.isClosed(city_id, groupname, ourStop.latitude, ourStop.longitude))
                departures.add(departingLine);
        }
        showDepartures();
    }

    // Lists the departures of the checked lines
    private void showDepartures() {
        ArrayList<DepartingLine> shown = new ArrayList<>();
        for (DepartingLine departingLine : departures)
            if (!uncheckedLines.contains(departingLine.linenumber)) shown.add(departingLine);
        // True when no departure was left out, including when there are none at all (0 == 0). For
        // example, 10 departures with 3 of an unchecked line show 7 and pass false; the adapter
        // gets this flag with the list.
        boolean isEverythingChecked = shown.size() == departures.size();
        recyclerView.setAdapter(new RecyclerView3Adapter(shown, isLocationBased, city_id, groupname,
                isEverythingChecked, this));
    }

    // "Másik dátum": a date, then a time, and the board starts from there
    private void chooseDate() {
        // Seeded from the board's date so both pickers open at the current moment; final because
        // both listeners write it.
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                // The time dialog opens only after a date is set, in 24-hour mode, at the board's
                // hour and minute.
                new TimePickerDialog(Activity3.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // month comes 0-based from the picker, as Calendar expects; seconds are
                        // set to zero.
                        c.set(year, month, day, hour, minute, 0);
                        date = c.getTime();
                        // Rereads the timetable; uncheckedLines is kept.
                        loadDepartures();
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    // A multi-choice list of the lines leaving here, shorter numbers first
    private void chooseLines() {
        // Shorter strings come first, then String order: "9", "10" and "1A" sort as 9 (length 1),
        // then 10 before 1A, because '0' comes before 'A'.
        TreeSet<String> lineSet = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                if (s1.length() != s2.length()) return s1.length() - s2.length();
                return s1.compareTo(s2);
            }
        });
        // A line with many departures appears once, because equal strings compare as 0 in the set.
        for (DepartingLine departingLine : departures) lineSet.add(departingLine.linenumber);
        // This array order is the dialog's item order, which indexes both checked and the OK loop.
        final String[] lines = lineSet.toArray(new String[0]);
        final boolean[] checked = new boolean[lines.length];
        // A line not in uncheckedLines starts checked, including one that was never seen before.
        for (int i = 0; i < lines.length; i++) checked[i] = !uncheckedLines.contains(lines[i]);
        new AlertDialog.Builder(this).setTitle("Járatok")
                .setMultiChoiceItems(lines, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Only the local array changes; dismissing the dialog without OK leaves
                        // uncheckedLines as it was.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only lines on the current board are updated, so an unchecked line absent
                        // from this board stays unchecked.
                        for (int i = 0; i < lines.length; i++) {
                            if (checked[i]) uncheckedLines.remove(lines[i]);
                            else uncheckedLines.add(lines[i]);
                        }
                        // Filters the loaded departures again without a database read.
                        showDepartures();
                    }
                }).show();
    }
}
