/*
 * Lists the stops of one trip with their scheduled HH:MM times, reading each row's name, hour,
 * minute and pickup/drop-off flags from parallel lists that share one index per stop. The row at
 * departureIndex is bold and tagged. When departureIndex is above 1, the first row is clickable,
 * and clicking it sets isPreviousClosed and refreshes the list. From then on getItemCount shrinks
 * and onBindViewHolder shifts each row position by departureIndex - 1, so the list starts one stop
 * before the departure. Both methods must apply the same offset, or binding would read past the
 * end of the lists.
 */
package com.vellatra.ironphoenix;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A RecycleView 4-hez adaptere, ami a stopokrol szol.
 * Az egyes lekerdezesekben levo / leallomasokat kezeli.
 */
public class RecyclerView4Adapter extends RecyclerView.Adapter<RecyclerView4Adapter.ViewHolder>{

    /**
     * Parallel lists: element i of each list describes the same stop, so they must have the same
     * length; nextStopNames.size() alone decides the row count.
     */
    private ArrayList<String> nextStopNames = new ArrayList<String>();
    private ArrayList<Integer> hours;
    private ArrayList<Integer> minutes;
    private ArrayList<Integer> seconds;
    private ArrayList<Integer> pickup_types;
    private ArrayList<Integer> drop_off_types;
    private Context context;
    /**
     * Starts false and only the click on the first row sets it to true; nothing in this class
     * resets it, so the shortened list stays for the adapter's lifetime.
     */
    private boolean isPreviousClosed = false;
    /**
     * Index, in the parallel lists, of the stop highlighted as the departure.
     */
    private int departureIndex;

    public RecyclerView4Adapter(int departureIndex, ArrayList<String> nextStopNames, ArrayList<Integer> hours, ArrayList<Integer> minutes, ArrayList<Integer> seconds, ArrayList<Integer> pickup_types, ArrayList<Integer> drop_off_types, Context context) {
        this.departureIndex = departureIndex;
        this.nextStopNames = nextStopNames;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.pickup_types = pickup_types;
        this.drop_off_types = drop_off_types;
        this.context = context;
    }



    @NonNull
    @Override
    public RecyclerView4Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_listitem_4, parent, false);
        RecyclerView4Adapter.ViewHolder holder = new RecyclerView4Adapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView4Adapter.ViewHolder holder, int position) {

        // Turns the adapter position into a list index. Example: departureIndex 5 and 10 stops
        // give 6 rows; row 0 reads index 4, row 1 reads the departure at index 5, and row 5 reads
        // index 9.
        if (isPreviousClosed && departureIndex > 1) { // ...then the rows start one stop before the departure
            position += departureIndex - 1;
        }
        {
            // Marking the stops where boarding and/or alighting is not allowed
            if (pickup_types.get(position) == 1) {
                // A flag value of 1 marks the restriction; when both flags are 1 a single combined
                // suffix is shown instead of two.
                if (drop_off_types.get(position) == 1) {
                    holder.nextStopTextView.setText(nextStopNames.get(position) + " (nem lehet le- és felszállni)");
                }
                else {
                    holder.nextStopTextView.setText(nextStopNames.get(position) + " (nem lehet felszállni)");
                }
            }
            else {
                if (drop_off_types.get(position) == 1) {
                    holder.nextStopTextView.setText(nextStopNames.get(position) + " (nem lehet leszállni)");
                }
                else {
                    holder.nextStopTextView.setText(nextStopNames.get(position));
                }
            }
            // Only hours and minutes are shown, each zero-padded, so 7 and 5 become 07:05.
            holder.arrivalTimeTextView.setText(twoDigitString(hours.get(position)) + ":" + twoDigitString(minutes.get(position)));

            // If this is the closest departure...
            if (position == departureIndex) {
                // Both branches set the typeface because holders are recycled; without the NORMAL
                // reset, a reused row could stay bold.
                holder.nextStopTextView.setTypeface(null, Typeface.BOLD);
                holder.nextStopTextView.setText(holder.nextStopTextView.getText() + " (tekerjen feljebb...)");
            }
            else {
                holder.nextStopTextView.setTypeface(null, Typeface.NORMAL);
            }

            // Clicking the first item marks the preceding stops as closed
            if (departureIndex > 1 && position == 0) {
                holder.nextStopTextView.setText(holder.nextStopTextView.getText());
                // Installed only on list index 0 before the list is shortened; afterwards the
                // smallest index shown is departureIndex - 1, at least 1, so this row no longer
                // appears. notifyDataSetChanged rebinds every row because both the count and the
                // index mapping change.
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPreviousClosed = true;
                        notifyDataSetChanged();
                    }
                });
            }
            else {
                // Clears a listener left on a recycled holder that earlier showed the first row.
                holder.parentLayout.setOnClickListener(null);
            }
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView nextStopTextView;
        TextView arrivalTimeTextView;
        RelativeLayout parentLayout;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nextStopTextView = itemView.findViewById(R.id.nextStopTextView);
            arrivalTimeTextView = itemView.findViewById(R.id.arrivalTimeTextView);
            parentLayout = itemView.findViewById(R.id.layout_listitem_4);
        }
    }

    @Override
    public int getItemCount() {
        if (isPreviousClosed && departureIndex > 1) { // multiple departure times to show, and the list was clicked
            // Keeps the stops from index departureIndex - 1 to the end: 10 stops with
            // departureIndex 5 give 10 - 5 + 1 = 6 rows.
            return nextStopNames.size() - departureIndex + 1;
        }
        else { // the list is untouched or there is only one departure to show
            return nextStopNames.size();
        }
    }

    /**
     *
     * @param i egy int
     * @return Ugy ad vissza, mintha ket szamjegyen jeleznenk. Pl. 5 --> "05"
     */
    private String twoDigitString (int i) {
        // Pads only a one-character result, so 5 gives "05" while 12 stays "12".
        String ret = "" + i;
        if (ret.length() == 1) {
            ret = "0" + ret;
        }
        return ret;
    }

    /**
     *
     * @param i1 ora
     * @param i2 perc
     * @param minutes_to_add perc
     * @return szam tombben: [ora, perc]
     */
    private int[] addMinutesToHoursMinutes (int i1, int i2, int minutes_to_add) {
        // Adds minutes_to_add to the minute i2 and carries whole hours into i1. Example: 10:50
        // plus 25 gives i2 = 75 and i3 = 15, so one hour is carried and the result is 11:15; an
        // hour of 24 or more wraps modulo 24.
        i2 += minutes_to_add;
        if (i2 >= 60) { // if minutes_to_add was negative, it is surely not
            int i3 = i2 % 60;
            i1 += (int)((i2-i3)/60.0);
            if (i1 >= 24) {
                i1 = i1 % 24;
            }
            i2 = i3;
        }
        else if (i2 < 0) {
            // Borrows one hour for each 60 minutes added back until the minute is non-negative:
            // 10:10 minus 25 gives i2 = -15, which becomes 45 with one hour borrowed, so the
            // result is 9:45.
            int hourdifference = 0;
            while (i2 < 0) {
                i2 += 60;
                hourdifference += 1;
            }
            i1 -= hourdifference;
        }
        // The result holds the hour at index 0 and the minute at index 1.
        int[] ret = new int[2];
        ret[0] = i1; ret[1] = i2;
        return ret;
    }

}
