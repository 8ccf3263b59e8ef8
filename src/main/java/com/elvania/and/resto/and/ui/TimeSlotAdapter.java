/*
 * Binds TimeSlot items to checkbox rows in a RecyclerView and keeps exactly one selected.
 * selectedPosition tracks the checked row; a click moves the checked flag between TimeSlot
 * objects, reports the new slot to TimeSelectorFragment.selectSlot and redraws all rows. The row
 * count is the count given to the constructor, not the list size.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.util.AppUtil;
import app.util.TimeSlot;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.TimeSlotViewHolder> {
    private ArrayList<TimeSlot> timeSlots;
    private Context context;
    TimeSelectorFragment listener;
    /**
     * Returned by getItemCount; it must not exceed timeSlots.size(), since onBindViewHolder
     * indexes the list by position.
     */
    public int count;
    /**
     * NO_POSITION means no slot is selected yet; the constructor can start with a given position
     * already selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public TimeSlotAdapter(TimeSelectorFragment listener, ArrayList<TimeSlot> timeSlots,int count,int selectedPosition) {
        this.listener = listener;
        this.timeSlots = timeSlots;
        this.context = listener.getActivity();
        this.count = count;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public TimeSlotAdapter.TimeSlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeslot_list, parent, false);
        return new TimeSlotAdapter.TimeSlotViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeSlotAdapter.TimeSlotViewHolder holder, final int position) {
        TimeSlot timeSlot = timeSlots.get(position);
        holder.checkBox.setText(timeSlot.getLabel());
        holder.checkBox.setTag(timeSlot.getValue());
        // The checked state is read from the model, so a recycled checkbox always shows its own
        // slot's flag.
        holder.checkBox.setChecked(timeSlot.isChecked());
        holder.checkBox.setTypeface(AppUtil.getTypeface(context, "poppins-regular.ttf"));
    }


    @Override
    public int getItemCount() {
        return count;
    }

    public class TimeSlotViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;

        public TimeSlotViewHolder(final View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.txtTimeSlot);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores clicks on a row that is being removed or is not bound to a position.
                    if(getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    // Clicking the already selected slot toggles the checkbox off, so it is forced
                    // back on; a selection can only be moved, never cleared.
                    if(selectedPosition == getAdapterPosition()) {
                        checkBox.setChecked(true);
                        return;
                    }

                    TimeSlot timeSlot = timeSlots.get(getAdapterPosition());
                    timeSlot.setChecked(true);

                    // The previous slot is unchecked in the model, so the refresh below draws it
                    // unchecked.
                    if(selectedPosition !=RecyclerView.NO_POSITION)
                        timeSlots.get(selectedPosition).setChecked(false);

                    listener.selectSlot(timeSlot);

                    selectedPosition = getAdapterPosition();
                    // Rebinds every row so the old and new checkboxes both match their flags.
                    notifyDataSetChanged();
                }
            });

        }

    }
}
