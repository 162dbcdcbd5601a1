/*
 * Lists a stop's upcoming departures, one DepartingLine per row, with the line and direction, the
 * departure time as HH:MM, the stop letter, a wheelchair symbol for low-floor vehicles, and the
 * line type when there is one. Tapping a row opens Activity4 and passes the departure time and the
 * line's following stops, flattened into parallel lists. An empty list still produces one row. Its
 * message covers one of three cases: the stop is closed for all lines, every line was checked and
 * none departs before midnight, or only the selected lines have no more departures.
 */
package com.vellatra.ironphoenix;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerView3Adapter extends RecyclerView.Adapter<RecyclerView3Adapter.ViewHolder> {
    private Context context;
    private String groupname;
    private ArrayList<DepartingLine> data = new ArrayList<>();
    private boolean isLocationBased;
    private int city_id;
    /**
     * Chooses between the two midnight messages when there are no departures; the closed-stop
     * check takes precedence over it.
     */
    private boolean isEverythingChecked;

    public RecyclerView3Adapter (ArrayList<DepartingLine> data, boolean isLocationBased,
                                 int city_id, String groupname, boolean isEverythingChecked,
                                 Context context) {
        // The list is kept as given, not copied.
        this.data = data;
        this.isLocationBased = isLocationBased;
        this.city_id = city_id;
        this.groupname = groupname;
        this.isEverythingChecked = isEverythingChecked;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_listitem_3, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItemCount reports one row for an empty list, so position 0 lands here;
        // iPTools.isClosedForAll is checked first, so a closed stop always gets that message
        // whatever isEverythingChecked is.
        if (data.size()==0){
            //Three different no-bus messages:
            //1. The stop is closed for all lines at the moment
            if (iPTools.isClosedForAll(city_id, groupname)) {
                holder.lineNameTextView.setText("A megálló ideiglenesen le van zárva.");
            } else
                //2. There aren't any buses any more, but this stop normally has buses
                if (isEverythingChecked) {
                holder.lineNameTextView.setText("Ebből a megállóból már nem indul több járat éjfélig.");
            } else
                //3. There aren't any buses any more, though they can be on other lines
                {
                holder.lineNameTextView.setText("A kiválasztott járatok már nem indulnak éjfélig.");
            }
            // The other fields are blanked so the placeholder row shows only the message; their
            // visibility is left as it was.
            holder.clickTextView.setText("");
            holder.letterTextView.setText("");
            holder.timeTextView.setText("");
            holder.wheelchairTextView.setText("");
            holder.typeTextView.setText("");
        } else {
            // departureHMS holds hours, minutes and seconds at indexes 0 to 2, and only the first
            // two are shown.
            final DepartingLine departingLine = data.get(position);
            holder.lineNameTextView.setText(departingLine.linenumber + " → "
                    + departingLine.direction);
            // Single-digit values get a leading zero: hours 7 and minutes 5 give 07:05, while 14
            // and 30 stay 14:30.
            String dephour = ""+departingLine.departureHMS[0];
            //The leading zero
            if(dephour.length()==1)
                dephour = "0"+dephour;
            String departuremin = ""+departingLine.departureHMS[1];
            if(departuremin.length()==1)
                departuremin = "0"+departuremin;
            holder.timeTextView.setText(dephour + ":" + departuremin);
            //now displaying the stop letter and clickability
            holder.letterTextView.setText("Kocsiállás: " + departingLine.stopLetter);
            // Every real departure row can be tapped, so it carries the tap hint; the placeholder
            // row clears it.
            holder.clickTextView.setText("Részletekért érintse meg...");
            //now the wheelchair icon
            if(departingLine.isLowFloor){
                // Visibility is set both ways because holders are reused between rows; otherwise a
                // reused low-floor row would keep the symbol.
                holder.wheelchairTextView.setVisibility(View.VISIBLE);
                holder.wheelchairTextView.setText("\u267f");
            } else {
                holder.wheelchairTextView.setVisibility(View.GONE);
            }
            //the line type – only if it has one
            if(departingLine.type.equals(""))
            {
                holder.typeTextView.setVisibility(View.GONE);
            } else {
                holder.typeTextView.setVisibility(View.VISIBLE);
                holder.typeTextView.setText(departingLine.type);
            }

            // The listener captures this row's departingLine, so a tap opens the departure that
            // was bound to this holder last.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //We open the Activity4
                    Intent switchIntent = new Intent(context, Activity4.class);
                    //There are many things the Activity4 has to know
                    switchIntent.putExtra("groupname", groupname);
                    // ourStopIndex is passed through unchanged for Activity4.
                    switchIntent.putExtra("ourStopIndex", departingLine.ourStopIndex);
                    switchIntent.putExtra("departureHours", departingLine.departureHMS[0]);
                    switchIntent.putExtra("departureMinutes", departingLine.departureHMS[1]);
                    //We don't send seconds.
                    switchIntent.putExtra("lineTextViewString", departingLine.linenumber + " → "
                            + departingLine.direction);
                    // Each next stop is split across seven lists filled in the same loop, so index
                    // i in every list refers to the same stop, and Activity4 must read them
                    // together by index.
                    ArrayList<String> nextStopNames = new ArrayList<>();
                    ArrayList<Integer> nextStopMinutes = new ArrayList<>();
                    ArrayList<Integer> nextStopHours = new ArrayList<>();
                    ArrayList<Integer> nextStopMins = new ArrayList<>();
                    ArrayList<Integer> nextStopSecs = new ArrayList<>();
                    ArrayList<Integer> nextStopPickupTypes = new ArrayList<>();
                    ArrayList<Integer> nextStopDropOffTypes = new ArrayList<>();
                    for(Stop st : departingLine.nextStops){
                        nextStopNames.add(st.groupName);
                        //the name
                        nextStopMinutes.add(st.minutes);
                        //the minutes
                        nextStopHours.add(st.arrivalHMS[0]);
                        nextStopMins.add(st.arrivalHMS[1]);
                        nextStopSecs.add(st.arrivalHMS[2]);
                        // Pickup and drop-off types are copied as they are stored on each Stop.
                        nextStopPickupTypes.add(st.pickup_type);
                        nextStopDropOffTypes.add(st.drop_off_type);
                    }
                    // minutesToGetThere carries each stop's minutes value, while the minutes key
                    // carries the minute part of its arrival time; the two are separate lists.
                    switchIntent.putIntegerArrayListExtra("minutesToGetThere", nextStopMinutes);
                    switchIntent.putStringArrayListExtra("nextStopNames", nextStopNames);
                    switchIntent.putIntegerArrayListExtra("hours", nextStopHours);
                    switchIntent.putIntegerArrayListExtra("minutes", nextStopMins);
                    switchIntent.putIntegerArrayListExtra("seconds", nextStopSecs);
                    switchIntent.putIntegerArrayListExtra("pickup_types", nextStopPickupTypes);
                    switchIntent.putIntegerArrayListExtra("drop_off_types", nextStopDropOffTypes);
                    //Then, finally, we switch to Activity4.
                    context.startActivity(switchIntent);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        //In case of no result, makes a row saying that
        return (data.size()==0)?1:data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView lineNameTextView;
        TextView timeTextView;
        TextView letterTextView;
        TextView clickTextView;
        TextView wheelchairTextView;
        TextView typeTextView;

        RelativeLayout parentLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            //Getting the views
            lineNameTextView = itemView.findViewById(R.id.lineTextView);
            // The field names differ from the view ids: the departure time goes to the view with
            // id stopsTextView, the line type to timeTextView, and the tap hint to
            // intervalTextView.
            timeTextView = itemView.findViewById(R.id.stopsTextView);
            letterTextView = itemView.findViewById(R.id.letterTextView);
            clickTextView = itemView.findViewById(R.id.intervalTextView);
            wheelchairTextView = itemView.findViewById(R.id.wheelchairTextView);
            typeTextView = itemView.findViewById(R.id.timeTextView);
            parentLayout = itemView.findViewById(R.id.layout_listitem_3);
        }
    }
}
