/*
 * Shows the platforms of one stop group on an osmdroid map and tracks the device's GPS position
 * with a separate marker. onCreate reads the city, group name and other extras, opens that city's
 * database, and then either builds the map at once or asks for fine location permission and builds
 * it in onRequestPermissionsResult once it is granted. setOSM looks up the group's parent station,
 * adds one labelled marker per child platform and centers the view on their mean position.
 * MyLocationListener writes each fix into ourLocation and redraws the position marker, which needs
 * map to exist already. onPause stops the updates and onResume registers them again.
 */
package com.vellatra.ironphoenix;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

public class FullMapActivity extends AppCompatActivity {
    /**
     * Stays null until setOSM runs, which happens only after fine location permission is granted;
     * onResume and onPause check for null before touching it.
     */
    MapView map = null;
    /**
     * Latest known device position, taken from the last cached GPS fix or from the listener; null
     * until either has supplied one.
     */
    GeoPoint ourLocation = null;
    /**
     * Created together with locationManager when permission is granted, and reused when onResume
     * registers for updates again.
     */
    MyLocationListener locationListener = null;
    LocationManager locationManager = null;
    /**
     * Kept so the previous position marker can be removed from the overlays before a new one is
     * added, which leaves at most one on the map.
     */
    Marker currentLocationMarker = null;
    DataBaseHelper dbhelper;
    /**
     * Opened once in onCreate and queried by setOSM, so it must be open before setOSM runs.
     */
    SQLiteDatabase db;

    /**
     * These four are filled from the launching intent's extras in onCreate.
     */
    int city_id;
    String groupname;
    Date date;
    boolean isLocationBased;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_map);

        //The information
        Intent intent = getIntent();
        // The launching intent must carry these extras: a missing int key reads as 0, a missing
        // boolean as false and a missing long as 0, which gives a Date at the epoch.
        Bundle extras = intent.getExtras();
        city_id = extras.getInt("city_id");
        groupname = extras.getString("groupname");
        //We hope that it will never be null
        isLocationBased = extras.getBoolean("isLocationBased");
        date = new Date(extras.getLong("date"));
        //Opening the right database
        dbhelper = new DataBaseHelper(this, iPTools.DATABASES[city_id]);
        // The helper was built with iPTools.DATABASES[city_id], so city_id must be a valid index
        // of that array; createDataBase is called before openDataBase.
        dbhelper.createDataBase();
        db = dbhelper.openDataBase();

        //Checking for the GPS permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            //Then the GPS permission is granted
            setOSM();
            // setOSM has already run on this path, so map exists before the first fix can reach
            // displayMyCurrentLocationOverlay.
            locationListener = new MyLocationListener();
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A minimum time of 0 ms and a minimum distance of 0 m ask for every GPS fix the
            // provider produces, and each one redraws the marker.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f,
                    locationListener);
            // Seeds ourLocation from the cached fix, which is null if GPS has none; this only sets
            // the field and draws no marker until the listener fires.
            Location lastFix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastFix != null) {
                ourLocation = new GeoPoint(lastFix.getLatitude(), lastFix.getLongitude());
            }

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) { //Checking for it
            //Then we ask for it.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 12);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Dispatches on the request code passed to requestPermissions; results[0] is the answer
        // for the single permission that was asked for.
        switch (requestCode) {
            case 11: {
                // Code 11 builds the map only when the result array is non-empty, its first entry
                // is a grant, and a fresh check also reports the permission as granted.
                if ((results.length > 0) && (results[0] == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED)) {
                    setOSM();
                }
                return;
            }
            case 12: {
                // An empty results array means the request was interrupted, so nothing is set up
                // in that case.
                if ((results.length > 0) && (results[0] == PackageManager.PERMISSION_GRANTED)) {
                    locationListener = new MyLocationListener();
                    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Updates are delivered on this thread's looper, which stays busy until this
                    // method returns, so setOSM below finishes before any fix reaches the
                    // listener.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f,
                            locationListener);
                    //We get the first fix from the last known location
                    Location lastFix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastFix != null) {
                        ourLocation = new GeoPoint(lastFix.getLatitude(), lastFix.getLongitude());
                    }

                    //Then we have the permission and can start the osm
                    setOSM();
                }

            }
        }
    }

    //The class for our location listener
    public class MyLocationListener implements LocationListener {
        /**
         * Runs for each GPS fix: it replaces ourLocation and redraws the position marker at the
         * new point.
         */
        @Override
        public void onLocationChanged(Location location) {
            ourLocation = new GeoPoint(location);
            //Then we show the location on the map
            displayMyCurrentLocationOverlay();
        }

        /**
         * Left empty, because provider status and enable or disable events change nothing on the
         * map.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    //Adding a marker at our current location
    private void displayMyCurrentLocationOverlay() {
        // map must already exist. The listener that calls this is only registered on paths that
        // also call setOSM.
        //the marker of the previous location is replaced
        map.getOverlays().remove(currentLocationMarker);
        // A fresh marker is built for every fix, and its icon is read from the assets each time.
        currentLocationMarker = new Marker(map);
        currentLocationMarker.setPosition(ourLocation);
        //icon getting
        try {
            InputStream is = getAssets ().open("ic_currentlocation.png");
            Drawable dw = Drawable.createFromStream(is, null);
            is.close();
            currentLocationMarker.setIcon(dw);
            // The marker is added only after its icon loads, so if the asset can't be read no
            // position marker is shown until a later fix succeeds.
            map.getOverlays().add(currentLocationMarker);
        }
        catch (IOException e){
            Log.i("map", "Cannot find marker file");
        }
    }

    /**
     * Returns the marked-location pin image with drawableId drawn on it as centered, white, bold
     * text of size 50; here drawableId is a platform code. It throws IOException if the asset
     * can't be opened, and setOSM catches that for each marker.
     */
    public BitmapDrawable writeOnDrawable(String drawableId) throws IOException {
        InputStream is = getAssets ().open("ic_markedlocation.png");
        Bitmap bm = BitmapFactory.decodeStream(is);
        is.close();
        // Decoded bitmaps may be immutable and a Canvas needs a mutable one, so the pixels are
        // copied into a mutable ARGB_8888 bitmap first.
        bm = bm.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(50);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        Canvas canvas = new Canvas(bm);
        // x is the horizontal center, since the paint aligns text to its center; y is the
        // baseline, 10 px below the vertical center, so on a 100 by 120 bitmap the text is drawn
        // at (50, 70).
        canvas.drawText(drawableId, bm.getWidth()/2, (bm.getHeight()/2)+10, paint);
        return new BitmapDrawable(getResources(), bm);
    }

    /**
     * Builds the map, adds the platform markers and centers the view. It needs db to be open, and
     * it runs only on paths where location permission has been granted.
     */
    void setOSM() {
        Context ctx = getApplicationContext();
        //The necessary configurating steps
        //load/initialize the osmdroid configuration
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        //set a cache location for offline maps, so don't store the maps on the external storage,
        //on the external storage, other apps can read it!
        IConfigurationProvider config = Configuration.getInstance();
        config.setOsmdroidBasePath(new File(getCacheDir().getAbsolutePath(), "osmdroid"));
        // The tile cache path is derived from the base path, so the base path must be set first.
        config.setOsmdroidTileCache(new File(config.getOsmdroidBasePath().getAbsolutePath(), "tile"));

        map = findViewById(R.id.fullMapFragment);
        // Standard MAPNIK tiles, with multi-touch gestures such as pinch zoom turned on.
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setMultiTouchControls(true);
        ArrayList<Location> locations = new ArrayList<Location>();

        // Stays 0 if no station row has this name; when several rows match, the last row read
        // wins.
        int parentStopId = 0;
        Cursor cur = db.rawQuery("SELECT stop_id FROM stops WHERE location_type=1 AND " +
                "stop_name = ?", new String[] {groupname});
        while (cur.moveToNext()) {
            parentStopId = cur.getInt(0);
        }
        cur.close();

        // Selects the child platforms (location_type 0) of that parent station, sorted by
        // descending longitude, which sets the order in which their markers are added.
        cur = db.rawQuery("SELECT stop_lat, stop_lon, platform_code FROM stops WHERE " +
                "location_type=0 AND parent_station = ? ORDER BY stop_lon DESC",
                new String[] {parentStopId + ""});
        while (cur.moveToNext()) {
            //Both for location averaging
            Location loc = new Location("");
            // Column 0 is latitude, 1 is longitude and 2 is the platform code, matching the SELECT
            // list.
            loc.setLatitude(cur.getDouble(0));
            loc.setLongitude(cur.getDouble(1));
            locations.add(loc);

            //And for making a marker
            Marker marker = new Marker(map);
            marker.setPosition(new GeoPoint(cur.getDouble(0), cur.getDouble(1)));
            // The platform code is both the marker title and the text drawn on its icon.
            marker.setTitle(cur.getString(2));

            // If the pin image can't be loaded, a second marker that shows the platform code as a
            // plain text label is added at the same point, and the first marker is still added
            // below with its default icon.
            try {
                marker.setIcon(writeOnDrawable(cur.getString(2)));
            } catch (IOException e) {
                Log.i("map", "Something went wrong at the markers: " + e.getMessage());
                //we want to display something
                Marker fallbackMarker = new Marker(map);
                fallbackMarker.setTextLabelBackgroundColor(ContextCompat.getColor(this, R.color.number_features_tile_circle_color));
                fallbackMarker.setTextLabelFontSize(11);
                fallbackMarker.setTextLabelForegroundColor(Color.BLACK);
                fallbackMarker.setTitle(cur.getString(2));
                fallbackMarker.setIcon(null);
                fallbackMarker.setPosition(new GeoPoint(cur.getDouble(0), cur.getDouble(1)));
                map.getOverlays().add(fallbackMarker);
            }

            // Anchoring at the horizontal center and the bottom edge puts the pin's tip on the
            // platform's coordinates.
            marker.setAnchor(0.5f, 1.0f);
            map.getOverlays().add(marker);
        }
        cur.close();

        //Then we set the average location
        double setx = 0;
        double sety = 0;
        // The start point is the plain arithmetic mean of the platforms' degrees: two platforms at
        // latitudes 47.50 and 47.52 give 47.51, and longitudes are averaged the same way.
        for (Location l : locations) {
            setx += l.getLatitude();
            sety += l.getLongitude();
        }
        double startpointlat, startpointlon;
        startpointlat = setx / locations.size();
        startpointlon = sety / locations.size();
        Log.i("startpoint", startpointlat + " " + startpointlon);
        IMapController mapController = map.getController();
        // A fractional zoom level between 17 and 18.
        mapController.setZoom(17.50);
        GeoPoint startPoint = new GeoPoint(startpointlat, startpointlon);
        mapController.setCenter(startPoint);
    }

    @Override
    public void onResume(){
        // Registers for updates again only when locationManager was created earlier, which happens
        // only on the permission-granted paths, and refreshes ourLocation from the cached fix.
        super.onResume();
        // An IllegalArgumentException or NullPointerException from these calls is swallowed, which
        // leaves the screen without location updates.
        try {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) && (locationManager != null)) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f,
                        locationListener);
                //We get the first fix from the last known location
                Location lastFix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastFix != null) {
                    ourLocation = new GeoPoint(lastFix.getLatitude(), lastFix.getLongitude());
                }
            }
            // map.onResume is forwarded only after setOSM has built the map.
            if (map != null)
                map.onResume();
        }
        catch(IllegalArgumentException | NullPointerException ex){
            //Nothing we can do about it.
        }
    }

    @Override
    public void onPause(){
        // Stops GPS updates while the activity is paused; onResume registers the same listener
        // again.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (map!=null){
            map.onPause();
        }
        super.onPause();
    }
}
