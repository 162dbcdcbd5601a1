package com.vellatra.ironphoenix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import here.HereRoutingServer;

/** What the tests share: the HERE stand-in, a GPS position, and the texts on a screen. */
class TestSupport {
    static final double[] GYOR = {47.6873, 17.6350}, SZOMBATHELY = {47.2307, 16.6218};
    private static HttpServer here;

    /** Starts the HERE stand-in once, on 127.0.0.1, and points the app at it. */
    static void pointAtHereStandIn() throws IOException {
        if (here == null) here = HereRoutingServer.start(0);
        iPTools.here_url = "http://127.0.0.1:" + here.getAddress().getPort() + "/routing/7.2/calculateroute.json";
    }

    /** Lets the app read the position, and makes it the phone's last known GPS position. */
    static void setGpsPosition(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** The texts of the shown text views below view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Each row of the list, bound by its adapter, as the texts it shows. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<List<String>> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    /** The first text of each row. */
    static List<String> firstTexts(RecyclerView list) {
        List<String> firsts = new ArrayList<>();
        for (List<String> row : rows(list)) firsts.add(row.get(0));
        return firsts;
    }
}
