package com.vellatra.ironphoenix;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

/**
 * The start screen: the timetable for the user's position, the stop list and the help.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Asking for the GPS permission if we do not have it yet
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 11);
        }

        findViewById(R.id.locationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Location position = lastKnownPosition(MainActivity.this);
                if (position == null) {
                    Toast.makeText(MainActivity.this, "A jelenlegi helyzete nem ismert.", Toast.LENGTH_LONG).show();
                    return;
                }
                //The board of the stop group nearest to us, from now on
                Intent switchIntent = new Intent(MainActivity.this, Activity3.class);
                switchIntent.putExtra("isLocationBased", true);
                switchIntent.putExtra("latitude", position.getLatitude());
                switchIntent.putExtra("longitude", position.getLongitude());
                switchIntent.putExtra("date", Calendar.getInstance().getTime().getTime());
                startActivity(switchIntent);
            }
        });

        findViewById(R.id.listButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Activity2 takes a position of 0, 0 as an unknown one
                Location position = lastKnownPosition(MainActivity.this);
                Intent switchIntent = new Intent(MainActivity.this, Activity2.class);
                switchIntent.putExtra("latitude", position == null ? 0 : position.getLatitude());
                switchIntent.putExtra("longitude", position == null ? 0 : position.getLongitude());
                startActivity(switchIntent);
            }
        });

        findViewById(R.id.helpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
            }
        });
    }

    /**
     * @return the last known GPS position, or null when it is unknown or we may not read it
     */
    static Location lastKnownPosition(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) return null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }
}
