/*
 * Lists upcoming playlist tracks with cover image, title, album, duration and start time. The
 * context captured when rows are created serves the later binds. Each bind reads the base address
 * from shared preferences, joins it with the track's picture path, and formats the numeric fields
 * through Utils.
 */
package com.cyvibex.jukebx.adpater;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.jukebx.R;
import com.cyvibex.jukebx.Utils.Utils;
import com.cyvibex.jukebx.pojo.ScheduleSong;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecyclerAdapterSchedule extends RecyclerView.Adapter<RecyclerAdapterSchedule.ScheduleHolder> {
    Context context;
    public static final String PREFS_NAME = "NativeStorage";
    private static SharedPreferences sharedPref;

    private List<ScheduleSong> mscheduleSong;

    public RecyclerAdapterSchedule(List<ScheduleSong> scheduleSong) {

        mscheduleSong = scheduleSong;
    }

    @Override
    public ScheduleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder; RecyclerView creates a holder before it binds it.
        context = parent.getContext();
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.row_schedule, parent, false);
        return new ScheduleHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(ScheduleHolder holder, int position) {
        sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // If no address was saved, the URL begins with "null/trackimages/".
        String BASE_URL = sharedPref.getString("baseaddress", null);

        final ScheduleSong schedulesong = mscheduleSong.get(position);

        // The schedule drawable is shown while the cover image loads.
        Picasso.with(context).load("" + BASE_URL + "/trackimages/" + schedulesong.picture).placeholder(R.drawable.schedule).into(holder.imageViewschedule);
        holder.mscheduleName.setText(schedulesong.title);
        holder.mscheduleAlbum.setText(schedulesong.album);

        // A duration of 185.7 seconds prints as "Duration: 03:05".
        holder.mscheduleTime.setText("Duration: " + Utils.splitToComponentTimes(schedulesong.duration));
        // startsat is read as milliseconds since the epoch and shown as 12-hour time with AM or
        // PM, in the device's time zone.
        holder.mscheduleStartTime.setText("Starts at: " + Utils.epochConverter(schedulesong.startsat));
    }


    @Override
    public int getItemCount() {
        return mscheduleSong.size();
    }

    public class ScheduleHolder extends RecyclerView.ViewHolder {
        private TextView mscheduleName;
        private TextView mscheduleAlbum;
        private TextView mscheduleTime;
        private TextView mscheduleStartTime;
        private ImageView imageViewschedule;


        /**
         * Looks up the four text views and the image once, so that binds only set values.
         */
        public ScheduleHolder(View itemView) {
            super(itemView);
            mscheduleName = (TextView) itemView.findViewById(R.id.textscheduletrack);
            mscheduleAlbum = (TextView) itemView.findViewById(R.id.textschedulealbum);
            mscheduleTime = (TextView) itemView.findViewById(R.id.textschedletime);
            mscheduleStartTime = (TextView) itemView.findViewById(R.id.textschedlestarttime);

            imageViewschedule = (ImageView) itemView.findViewById(R.id.imageViewschedule);

        }


    }
}
