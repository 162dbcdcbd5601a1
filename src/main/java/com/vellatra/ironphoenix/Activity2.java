package com.vellatra.ironphoenix;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Activity2 extends AppCompatActivity {

    private boolean gotHereFromActivity3 = false; // Whether we came back from Activity3
    private double latitude;  // Latitude of the user location, received in the intent extras
    private double longitude; // Longitude of the user location, received in the intent extras
    private int city_id; // Index of the selected city in iPTools.CITIES and iPTools.DATABASES
    private SQLiteDatabase db;
    private DataBaseHelper dbhelper;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // We calculate the city by geolocation, and show the user the appropriate settlement
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_2);


        // Without extras, latitude and longitude stay 0, which is treated as "no position".
        Bundle intentBundle = getIntent().getExtras();

        if(intentBundle != null) {
            if(intentBundle.containsKey("gotHereFromActivity3"))
                gotHereFromActivity3 = intentBundle.getBoolean("gotHereFromActivity3");
            latitude = intentBundle.getDouble("latitude");
            longitude = intentBundle.getDouble("longitude");
        }

        final ArrayList<String> groupnames = new ArrayList<String>();


        final EditText searchEditText = findViewById(R.id.searchEditText);



        //ad connection
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.smallAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        final FastScrollRecyclerView recyclerView = findViewById(R.id.groupnameRecyclerView);

        final Button cityButton = findViewById(R.id.city_button);

        if(gotHereFromActivity3) {
            city_id = getIntent().getExtras().getInt("city_id");
        }
        else if(latitude != 0 || longitude != 0) { // If their values are 0, the user did not allow finding their position.
            // If we simply go through all the databases, find the one which is nearest to the user position...

            int counter = 0;
            // Starting value, larger than any distance expected, so the first database always sets
            // city_id.
            double shortest_distance = 1000000000;
                    for (String db_name: iPTools.DATABASES) {
                        DataBaseHelper myDbHelper = new DataBaseHelper(this, db_name);
                        myDbHelper.createDataBase();
                        SQLiteDatabase mydb = myDbHelper.openDataBase();
                        Location loc = new Location("");
                        loc.setLatitude(this.latitude);
                        loc.setLongitude(this.longitude);
                        Cursor c = mydb.rawQuery("SELECT stop_lat, stop_lon FROM stops LIMIT 1", null);
                        while(c.moveToNext()) { // Only the first stop of each database is used as its reference point.
                            // Arguments go as user latitude, stop latitude, user longitude, stop
                            // longitude, then two zeros.
                            double this_distance = Activity3.distance(latitude, c.getDouble(0), longitude, c.getDouble(1), 0, 0);
                            if(this_distance < shortest_distance) {
                                shortest_distance = this_distance;
                                city_id = counter;
                            }
                        }
                        c.close();
                        mydb.close();
                    // counter follows the position in iPTools.DATABASES, which lines up with
                    // iPTools.CITIES.
                    counter++;
                }
            }
        // With no position and no return from Activity3, city_id keeps its default 0, so the first
        // database is opened.
        dbhelper = new DataBaseHelper(this, iPTools.DATABASES[city_id]);
        dbhelper.createDataBase();
        db = dbhelper.openDataBase();

        // This label format must match the one built in onMenuItemClick, which compares against
        // it.
        cityButton.setText("Város: " + iPTools.CITIES[city_id] + " ˅");
        cityButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v)
            {
                PopupMenu popup = new PopupMenu(Activity2.this, cityButton);
                for(String cityname : iPTools.CITIES)
                    popup.getMenu().add(cityname);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(final MenuItem item)
                    {
                        // Choosing the city already shown leaves the database, list and search
                        // text untouched.
                        if (!cityButton.getText().equals("Város: " + item.getTitle() + " ˅")) { // If it is the same, we do not do anything
                            cityButton.setText("Város: " + item.getTitle() + " ˅");
                            // Clearing the field fires afterTextChanged at once, while city_id and
                            // groupnames still hold the old city. The adapter built there is
                            // replaced by swapAdapter below.
                            searchEditText.setText("");
                            city_id = Arrays.asList(iPTools.CITIES).indexOf(item.getTitle());
                            db.close();
                            dbhelper = new DataBaseHelper(Activity2.this, iPTools.DATABASES[city_id]);
                            dbhelper.createDataBase();
                            db = dbhelper.openDataBase();
                            // And now, we must change the list of groupnames and update the recyclerView
                            groupnames.clear();
                            Cursor stops = db.rawQuery("SELECT stop_name FROM stops WHERE location_type=1", null);
                            while (stops.moveToNext()) {
                                String this_name = stops.getString(0);
                                groupnames.add(this_name);
                            }
                            stops.close();
                            // Sorting must come before calculateIndexesForName, which records only
                            // the first position of each letter.
                            Collections.sort(groupnames, new HunComparator());
                            RecyclerView2Adapter recyclerViewAdapter = new RecyclerView2Adapter(city_id, groupnames, calculateIndexesForName(groupnames), Activity2.this);
                            recyclerView.swapAdapter(recyclerViewAdapter, true);
                            recyclerView.setLayoutManager(new LinearLayoutManager(Activity2.this));
                        }
                        return true;
                    }

                });
                popup.show();

            }
        });

        // Getting the groupnames...
        Cursor stops = db.rawQuery("SELECT stop_name FROM stops WHERE location_type=1", null);

        while( (stops.moveToNext() ) ) {
            String this_name = stops.getString(0);
            groupnames.add(this_name);
        }
        stops.close();

        Collections.sort(groupnames, new HunComparator());

        recyclerView.addItemDecoration(new FastScrollRecyclerViewItemDecoration(this));
        recyclerView.setAdapter(new RecyclerView2Adapter(city_id, groupnames, calculateIndexesForName(groupnames), this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchEditText.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // When it is changed, then we refresh the recyclerView,
                // and add the sections

                //At first, we clear the previous decorations, at least as much as we can.
                try {
                    // At most one decoration is removed here, and it is re-added only for an empty
                    // search. Filtered results therefore show no fast-scroll letters.
                    recyclerView.removeItemDecorationAt(0);
                }
                catch(IndexOutOfBoundsException iobe) {}


                String searchField = searchEditText.getText().toString();
                ArrayList<String> previously_searched = new ArrayList<String>();
                if(searchField.equals(""))
                {
                    // The full list is passed as is, in HunComparator order, so the letter indexes
                    // stay valid.
                    previously_searched = groupnames;
                    FastScrollRecyclerViewItemDecoration itemDecoration = new FastScrollRecyclerViewItemDecoration(Activity2.this);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                else {
                    // Searching for the given string in the list of groupnames,
                    // filtering out the non-matching ones...
                    String deaccentedSearchField = Normalizer.normalize(searchField, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                    for (String groupname : groupnames) {
                        String deaccentedGroupname = Normalizer.normalize(groupname, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                        if (deaccentedGroupname.toLowerCase().contains(deaccentedSearchField.toLowerCase()))
                            previously_searched.add(groupname);
                        // The comparison is NOT case sensitive here!
                    }

                    // The filtered list is reordered by the search text, and the indexes below are
                    // computed on that order.
                    CustomComparator2 customComparator2 = new CustomComparator2(searchField);
                    Collections.sort(previously_searched, customComparator2);
                }
                RecyclerView2Adapter recyclerViewAdapter = new RecyclerView2Adapter(city_id, previously_searched, calculateIndexesForName(previously_searched), Activity2.this);
                recyclerView.setAdapter(recyclerViewAdapter);
            }
        });
    }

    /**
     * Maps each upper-cased first letter to the index of the first name starting with it, keeping
     * first-appearance order. The list must already be sorted, and every name must be non-empty,
     * since substring(0, 1) throws on an empty string. For example, ["Alma", "Ábel", "Béke"] gives
     * {A=0, B=2}.
     */
    private HashMap<String, Integer> calculateIndexesForName(ArrayList<String> groupnames) {
        int i;
        HashMap<String, Integer> mapIndex = new LinkedHashMap<>();
                // It stores as key the name of a letter, as value the position of the first item starting with it.
        for (i = 0; i < groupnames.size(); i++) {
            String item = groupnames.get(i);
            // One char is enough for precomposed accented letters. Upper-casing groups lower-case
            // starts with capitals.
            String start = item.substring(0, 1).toUpperCase();
                    // Accented capitals are grouped under their base letter,
                // so the section index jumps to the first item starting with either form.
            switch(start) {
                case "Á":
                    start = "A";
                    break;
                case "É":
                    start = "E";
                    break;
                case "Í":
                    start = "I";
                    break;
                case "Ó":
                case "Ö":
                case "Ő":
                    start = "O";
                    break;
                case "Ú":
                case"Ü":
                case "Ű":
                    start = "U";
                    break;
                default:
                    break;
            }
            // Only the first name per letter is recorded. Later ones, including accented forms
            // folded onto the same base letter, are skipped.
            if (!mapIndex.containsKey(start)) {
                mapIndex.put(start, i);
            }
        }

        return mapIndex;
    }
}
