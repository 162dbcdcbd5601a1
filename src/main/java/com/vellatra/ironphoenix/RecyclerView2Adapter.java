/*
 * Lists the stop group names for one city and, on a tap, opens Activity3 for the chosen group with
 * the current time as the starting date. When the list is empty, the adapter reports one row that
 * holds a no-results message instead. The letter-to-position map handed in by the caller is
 * returned through getMapIndex for the fast scroll bar.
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
import java.util.Calendar;
import java.util.HashMap;

public class RecyclerView2Adapter extends RecyclerView.Adapter<RecyclerView2Adapter.ViewHolder>
        implements FastScrollRecyclerViewInterface {
    /**
     * Holds the caller's list itself, because the constructor assigns the reference, so changes to
     * it show only after the adapter is notified.
     */
    private ArrayList<String> groupnames = new ArrayList<>();
    //The index used by the fast scroll bar
    private HashMap<String, Integer> mMapIndex;
    private int city_id;
    private Context context;

    /**
     * letters maps each index letter to the list position the fast scroll bar jumps to.
     */
    public RecyclerView2Adapter(int city_id, ArrayList<String> groupnames,
                                HashMap<String, Integer> letters, Context context) {
        this.city_id = city_id;
        this.groupnames = groupnames;
        this.mMapIndex = letters;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_listitem_2, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // An empty list still yields one row through getItemCount, and this branch fills it with
        // the no-results text and sets no click listener.
        if (groupnames.size()==0){
            holder.groupNameTextView.setText("Nincs találat.");
        } else {
            final String groupname = groupnames.get(position);
            holder.groupNameTextView.setText(groupname);
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //We open the Activity3
                    Intent switchIntent = new Intent(context, Activity3.class);
                    //We put the isLocationBased info here
                    switchIntent.putExtra("isLocationBased", false);
                    // isLocationBased is false because the stop was picked from the list rather
                    // than found by position.
                    switchIntent.putExtra("groupname", groupname);
                    // The date extra is the moment of the tap in epoch milliseconds, so Activity3
                    // starts listing from now.
                    switchIntent.putExtra("date", Calendar.getInstance().getTime().getTime());
                    // city_id is passed on so the next screen works on the same city's data.
                    switchIntent.putExtra("city_id", city_id);
                    //Then, finally, we switch to Activity3.
                    context.startActivity(switchIntent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        //In case of no result, makes a row saying that
        return (groupnames.size()==0)?1:groupnames.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView groupNameTextView;
        RelativeLayout parentLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            //Getting the views
            groupNameTextView = itemView.findViewById(R.id.groupNameTextView);
            parentLayout = itemView.findViewById(R.id.layout_listitem_2);
        }
    }

    @Override
    public HashMap<String, Integer> getMapIndex() {
        return mMapIndex;
    }
}
