/*
 * Shows the routes found by a search, one row per Route. Each row holds its line numbers, the
 * chain of boarding and alighting stop groups, the suggested times, the trip length in minutes,
 * and a wheelchair mark when every line is low-floor. When the list is empty, getItemCount still
 * reports one row and onBindViewHolder fills it with a status message chosen by hasFinished. So
 * the same adapter works both while the search runs and after it ends with no result. Routes
 * without lines are shown as a walk with only the walking times.
 */
package com.vellatra.ironphoenix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A RecycleView 6-hoz adaptere, ami az utvonalakkal szol.
 */
public class RecyclerView6Adapter extends RecyclerView.Adapter<RecyclerView6Adapter.ViewHolder> {

    Context context;
    private ArrayList<Route> data;
    /**
     * Chooses the empty-list message: false means routes may still arrive, true means the search
     * has ended with none.
     */
    boolean hasFinished;

    public RecyclerView6Adapter(Context context, ArrayList<Route> data, boolean hasFinished) {
        this.context = context;
        this.data = data;
        this.hasFinished = hasFinished;
    }

    @NonNull
    @Override
    public RecyclerView6Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_listitem_6, parent, false);
        RecyclerView6Adapter.ViewHolder holder = new RecyclerView6Adapter.ViewHolder(view);
        return holder;
    }

    /**
     *
     * @param i egy int
     * @return Ugy ad vissza, mintha ket szamjegyen jeleznenk. Pl. 5 --> "05"
     */
    public String twodigitstring (int i) {
        // Only a one-character result gets a leading zero, so 9 becomes "09" and 45 stays "45".
        String ret = "" + i;
        if (ret.length() == 1) {
            ret = "0" + ret;
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView6Adapter.ViewHolder holder, int position) {

        // Matches getItemCount, which reports one row for an empty list; the other views are
        // cleared so that a recycled holder shows no leftover route data.
        if (data.size() == 0) { // ...then it is the "Nem talaltunk utvonalat..." sor
            if (hasFinished) {
                holder.lineTextView.setText("Nem találtunk útvonalat. Ellenőrizze az internetkapcsolatot.");
            }
            else {
                holder.lineTextView.setText("Egyelőre nem találtunk útvonalat...");
            }
            holder.stopsTextView.setText("");
            holder.timeTextView.setText("");
            holder.intervalTextView.setText("");
            holder.wheelchairTextView.setText("");
            return;
        }

        boolean lowfloor;

        Route r = data.get(position);

        // The Calendars turn the route's departure and arrival Dates into hour and minute fields
        // in the device's default time zone.
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(r.departureDate);
        c2.setTime(r.arrivalDate);

        if (!r.hasLines()) {
            holder.lineTextView.setText("Séta");
            // Set to GONE here and to VISIBLE in the other branch, since a recycled holder may
            // come from either kind of route.
            holder.stopsTextView.setVisibility(View.GONE);
            c1.setTime(r.departureDate);
            c2.setTime(r.arrivalDate);
            holder.timeTextView.setText("Javasolt indulás "
                    + twodigitstring(c1.get(Calendar.HOUR_OF_DAY)) +
                    ":" + twodigitstring(c1.get(Calendar.MINUTE)) +
                    "-kor, várható érkezés " +
                    twodigitstring(c2.get(Calendar.HOUR_OF_DAY)) +
                    ":" + twodigitstring(c2.get(Calendar.MINUTE)) +
                    "-kor");
            holder.wheelchairTextView.setText("");
        }
        else {
            // Starts with the first leg, and the loop appends the rest. The stops list must have
            // at least as many pairs as lines, with pair i holding the boarding and alighting
            // stops of line i.
            holder.lineTextView.setText(r.lines.get(0).linenumber);
            holder.stopsTextView.setVisibility(View.VISIBLE);
            holder.stopsTextView.setText(r.stops.get(0).first.groupName + " → "
                    + r.stops.get(0).second.groupName);
            // With a single line the loop doesn't run, so this flag alone decides the wheelchair
            // mark.
            lowfloor = r.lines.get(0).isLowFloor;
            for (int i = 1; i < r.lines.size(); i += 1) {
                holder.lineTextView.setText(holder.lineTextView.getText() + ", " + r.lines.get(i).linenumber);
                // A leg that boards in the same stop group where the previous leg alighted
                // continues the arrow chain; otherwise a comma starts a new segment. Example: A→B
                // then B→C gives "A → B → C", while A→B then D→C gives "A → B, D → C".
                if (r.stops.get(i-1).second.groupName.equals(r.stops.get(i).first.groupName)) {
                    holder.stopsTextView.setText(holder.stopsTextView.getText() + " → " + r.stops.get(i).second.groupName);
                }
                else {
                    holder.stopsTextView.setText(holder.stopsTextView.getText() + ", " + r.stops.get(i).first.groupName + " → " + r.stops.get(i).second.groupName);
                }
                // the route is low-floor only if every line of it is
                if (lowfloor && r.lines.get(i).isLowFloor) {
                    lowfloor = true;
                }
                else {
                    lowfloor = false;
                }
            }

            if (lowfloor) {
                holder.wheelchairTextView.setText("\u267F"); // wheelchair symbol
            }
            else {
                holder.wheelchairTextView.setText("");
            }

            // Shows three times: the first line's departure from its stop, with departureHMS
            // indexes 0 and 1 printed as hours and minutes; the suggested start of walking from
            // departureDate; and the expected arrival from arrivalDate.
            holder.timeTextView.setText("A megállóból indul " + twodigitstring(r.lines.get(0).departureHMS[0]) + ":" + twodigitstring(r.lines.get(0).departureHMS[1]) + "-kor, "
                    + "javasolt gyalogos indulás " + twodigitstring(c1.get(Calendar.HOUR_OF_DAY)) + ":" + twodigitstring(c1.get(Calendar.MINUTE)) + "-kor, "
                    + "várható érkezés "
                    + twodigitstring(c2.get(Calendar.HOUR_OF_DAY)) + ":" + twodigitstring(c2.get(Calendar.MINUTE)) + "-kor");

        }

        // Reached by both walks and transit routes; Route.getInterval rounds arrival minus
        // departure up to whole minutes, so a 90 second trip shows "2 perc".
        holder.intervalTextView.setText(r.getInterval() + " perc");

    }

    @Override
    public int getItemCount() {
        // An empty list still yields one row so that the status message has a place to appear.
        if (data.size() == 0) {
            return 1;
        }
        else {
            return data.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView lineTextView;
        TextView timeTextView;
        TextView stopsTextView;
        TextView intervalTextView;
        TextView wheelchairTextView;

        RelativeLayout parentLayout;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lineTextView = itemView.findViewById(R.id.lineTextView);
            timeTextView = itemView.findViewById(R.id.timeTextView);
            stopsTextView = itemView.findViewById(R.id.stopsTextView);
            intervalTextView = itemView.findViewById(R.id.intervalTextView);
            wheelchairTextView = itemView.findViewById(R.id.wheelchairTextView);
            parentLayout = itemView.findViewById(R.id.layout_listitem_6);
        }
    }
}
