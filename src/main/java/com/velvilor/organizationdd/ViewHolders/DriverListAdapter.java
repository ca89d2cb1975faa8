/*
 * Binds a list of RiderInfo records to rows of the recycler_view_dd layout, showing each rider's
 * name and party size. onCreateViewHolder inflates a row, and DriverViewHolder looks up its two
 * text views once. onBindViewHolder then fills them for the item at a position.
 */
package com.velvilor.organizationdd.ViewHolders;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvilor.organizationdd.R;
import com.velvilor.organizationdd.RiderInfo;

import java.util.List;

public class DriverListAdapter extends RecyclerView.Adapter<DriverListAdapter.DriverViewHolder> {

    private List<RiderInfo> riderList;
    /**
     * Static, so each new adapter overwrites the context seen by every instance.
     */
    private static Context mContext;
    private static String phonenumber;

    public DriverListAdapter(Context context, List<RiderInfo> riderList) {
        mContext = context;
        this.riderList = riderList;
    }


    @Override
    public void onBindViewHolder(DriverViewHolder driverViewHolder, int i) {
        RiderInfo riderinfo = riderList.get(i);
        driverViewHolder.vName.setText(riderinfo.name);
        // Counts above 1 read "People" and 1 or anything lower reads "Person", so 3 gives "3
        // People" and 0 gives "0 Person".
        if(riderinfo.numpeople >1){
            driverViewHolder.vNumPeople.setText(riderinfo.numpeople +" People");
        }else {
            driverViewHolder.vNumPeople.setText(riderinfo.numpeople +" Person");
        }
    }

    @Override
    public DriverViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.recycler_view_dd, viewGroup, false);

        return new DriverViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return riderList.size();
    }

    /**
     * Only vName and vNumPeople are looked up in the constructor; the other view fields stay null,
     * so binding code must not use them.
     */
    public static class DriverViewHolder extends RecyclerView.ViewHolder {

        protected TextView vName;
        protected TextView vAddress;
        protected TextView vPhoneNumber;
        protected TextView vCall;
        protected TextView vNumPeople;


        public DriverViewHolder(View v) {
            super(v);
            Typeface robotoBold = Typeface.createFromAsset(itemView.getContext().getAssets(), "Roboto-Bold.ttf");
            Typeface roboto = Typeface.createFromAsset(itemView.getContext().getAssets(), "Roboto-Light.ttf");

            vName =  (TextView) v.findViewById(R.id.driver_pickup_name);

            vNumPeople = (TextView) v.findViewById(R.id.driver_num_people);
            vName.setTypeface(robotoBold);

        }


    }
}
