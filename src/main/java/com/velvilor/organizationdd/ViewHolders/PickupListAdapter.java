/*
 * Binds the rider maps fetched by PickupListFragment to pickup cards and turns taps into actions.
 * onBindViewHolder reads each rider's fields from its map and fills in the name, address and party
 * size. It wires the phone icon to place a call, and both the card and its nav button to open
 * OnMyWayConsole with the rider's details. Each bind also compares the list size with a size kept
 * in the "List" shared preferences and calls playSound when the list has grown.
 */
package com.velvilor.organizationdd.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.organizationdd.Activities.OnMyWayConsole;
import com.velvilor.organizationdd.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PickupListAdapter extends RecyclerView.Adapter<PickupListAdapter.DDListViewHolder>{

    /**
     * Each map is read by key: numPeople as Integer, latitude and longitude as Double, and name,
     * _id, phoneNumber and fromAddress as String; a value of another type makes the casts in
     * onBindViewHolder throw.
     */
    private ArrayList<HashMap<String,Object>> ddList;
    private Context mContext;
    /**
     * Holds the MediaPlayer from the latest playSound call; each call replaces it.
     */
    private MediaPlayer player;

    public PickupListAdapter(Context context, ArrayList<HashMap<String,Object>> ddList) {
        this.ddList = ddList;
        mContext = context;

    }



    @Override
    public void onBindViewHolder(DDListViewHolder holder, int i) {
        final HashMap<String,Object> rider = ddList.get(i);


        // Play a sound when the list has grown since the last bind
        SharedPreferences soundControl = mContext.getSharedPreferences("List", Context.MODE_PRIVATE);
            // The stored length persists across adapters and launches, and the very first bind
            // only records the size. Later, a sound plays when the stored length is below the
            // current size. With 3 stored and a new list of 5, the first bound row plays the sound
            // and stores 5, so the other rows see 5 and stay silent. A shrink is not stored, so
            // after the list drops from 5 to 2, a list of 4 plays nothing until the list exceeds
            // 5.
            if(soundControl.getBoolean("firstTime", true)){
                soundControl.edit().putInt("length", ddList.size()).putBoolean("firstTime", false).apply();
            }
            else {
                if(soundControl.getInt("length", 0) < ddList.size()){
                    playSound(mContext);
                    soundControl.edit().putInt("length", ddList.size()).putBoolean("firstTime", false).apply();
                }
            }

        final int numPPl = (int)rider.get("numPeople");
        final double lat = (double)rider.get("latitude");
        final double lng = (double)rider.get("longitude");
        final String name = (String)rider.get("name");
        final String id = (String)rider.get("_id");
        final String phone = (String)rider.get("phoneNumber");
        final String address = (String) rider.get("fromAddress");

        holder.vAddress.setText(address);


        // ACTION_CALL places the call directly, which needs the CALL_PHONE permission; NEW_TASK is
        // set because mContext may be a non-activity context, such as the base context that
        // PickupListFragment passes.
        holder.phone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });



        holder.vName.setText(name);
        // Exactly 1 reads "Person"; every other count, 0 included, reads "People".
        if(numPPl == 1){
            holder.vNumPpl.setText(Integer.toString(numPPl) + " Person");

        }
        else holder.vNumPpl.setText(Integer.toString(numPPl) + " People");

        // These extra keys and types (numppl as int, lat and lng as double, the rest as String)
        // are what OnMyWayConsole receives; the card click below sends the identical set.
        holder.navButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //changing to the next screen
                Intent intent = new Intent(mContext, OnMyWayConsole.class);
                intent.putExtra("phonenumber", phone);
                intent.putExtra("name", name);
                intent.putExtra("numppl", numPPl);
                intent.putExtra("address", address);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("ID",id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OnMyWayConsole.class);
                intent.putExtra("phonenumber", phone);
                intent.putExtra("name", name);
                intent.putExtra("numppl", numPPl);
                intent.putExtra("address", address);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                intent.putExtra("ID",id);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public DDListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_design_for_driver, viewGroup, false);

        return new DDListViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return ddList.size();
    }

    public static class DDListViewHolder extends RecyclerView.ViewHolder {

        protected CardView cardView;
        protected TextView vName;
        protected TextView vAddress;
        protected ImageView phone;
        protected TextView navButton;
        protected TextView vNumPpl;

        public DDListViewHolder(View v) {
            super(v);
            // Both fonts are loaded from assets for every holder created; Light goes on navButton
            // and Bold on the rider name.
            Typeface robotoBold = Typeface.createFromAsset(itemView.getContext().getAssets(), "Roboto-Bold.ttf");
            Typeface roboto = Typeface.createFromAsset(itemView.getContext().getAssets(), "Roboto-Light.ttf");

            cardView = (CardView) v.findViewById(R.id.driver_card_view);
            vName =  (TextView) v.findViewById(R.id.riderName);
            vNumPpl = (TextView) v.findViewById(R.id.numberofPeeps);
            vAddress = (TextView) v.findViewById(R.id.riderAddress);
            phone = (ImageView) v.findViewById(R.id.rider_phone);
            navButton = (TextView)v.findViewById(R.id.callButton);
            navButton.setTypeface(roboto);
            vName.setTypeface(robotoBold);
        }
    }

    /**
     * Plays the raw tone once. The descriptor's offset and length locate the tone within the
     * resource file, the descriptor is closed once setDataSource has taken it, and prepare() loads
     * synchronously before start().
     */
    public void playSound(Context ctx) {
        try {
            AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(R.raw.tone);

            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.prepare();
            player.start();

            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing on completion frees the player's native resources once the tone
                    // ends.
                    mp.release();
                }


            });

            player.setLooping(false);

        } catch (IOException e) {
            // On an IOException during setup, the player is released before the error is printed.
            player.release();
            e.printStackTrace();
        }
    }

}
