/*
 * Shows the stops of one trip from data passed in the starting intent: three header texts and a
 * list built from parallel lists of stop names, times, and pickup and drop-off types, all indexed
 * by stop position. ourStopIndex marks the departure's stop for the adapter and is also scrolled
 * into view, so it must be a valid index of those lists.
 */
package com.vellatra.ironphoenix;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The stops of one trip, opened from a departure of the board (RecyclerView3Adapter), with our
 * stop in view.
 */
public class Activity4 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_4);

        Bundle extras = getIntent().getExtras();
        int ourStopIndex = extras.getInt("ourStopIndex");
        ((TextView) findViewById(R.id.lineTextView)).setText(extras.getString("lineTextViewString"));
        ((TextView) findViewById(R.id.groupnameTextView)).setText(extras.getString("groupname"));
        ((TextView) findViewById(R.id.departureTextView)).setText(String.format("Indulás: %02d:%02d",
                extras.getInt("departureHours"), extras.getInt("departureMinutes")));

        RecyclerView recyclerView = findViewById(R.id.recyclerView4);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView4Adapter(ourStopIndex,
                extras.getStringArrayList("nextStopNames"), extras.getIntegerArrayList("hours"),
                extras.getIntegerArrayList("minutes"), extras.getIntegerArrayList("seconds"),
                extras.getIntegerArrayList("pickup_types"), extras.getIntegerArrayList("drop_off_types"), this));
        // Done after the adapter is set, so that the position exists.
        recyclerView.scrollToPosition(ourStopIndex);
    }
}
