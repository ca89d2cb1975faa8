/*
 * Fills a RecyclerView with one card per DD map from a list shared with the caller, showing its
 * name, list count and round picture, plus buttons to phone it or request a ride. A picture is
 * decoded from a Base64 string cached in the "picture" preferences under the DD's "_id". If that
 * cache is empty, an HttpDownload task posts to the server, stores the returned bytes in that
 * cache, and sets the image only if the view is still tagged with the same id. clearDDs and addDDs
 * change the list and send matching range notifications so rows animate rather than fully
 * rebinding.
 */
package com.velvilor.organizationdd.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.organizationdd.Activities.ListofDDs;
import com.velvilor.organizationdd.Activities.RideHasBeenRequested;
import com.velvilor.organizationdd.NetworkingStuff;
import com.velvilor.organizationdd.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RiderDDListAdapter extends RecyclerView.Adapter<RiderDDListAdapter.DDViewHolder> {
    /**
     * The caller's list is held directly, so outside changes to it change what the adapter shows.
     * Each map must hold String values for "_id", "name" and "phoneNumber" and an Integer for
     * "numTotalPeople", because onBindViewHolder casts them.
     */
    private ArrayList<HashMap<String,Object>> ddList;
    private Context mContext;


    public RiderDDListAdapter(Context context, ArrayList<HashMap<String, Object>> ddList, ListofDDs act) {
        this.ddList = ddList;
        this.mContext = context;
    }

    /**
     * Removes the front entry size times, then sends one range notification; for 3 rows that is
     * three remove(0) calls and notifyItemRangeRemoved(0, 3). An empty list sends no notification.
     */
    public void clearDDs() {
        int size = this.ddList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ddList.remove(0);
            }

            this.notifyItemRangeRemoved(0, size);
        }
    }

    public void addDDs(ArrayList<HashMap<String,Object>> dds) {
        // The old size is read before addAll so the inserted range starts after the existing rows;
        // with 4 rows and 2 new ones this notifies an insert at position 4 of count 2.
        int start = ddList.size();
        ddList.addAll( dds );
        this.notifyItemRangeInserted(start, dds.size());
    }

    /**
     * Holds the card's looked-up views so binding does not search the layout again for each row.
     */
    public static class DDViewHolder extends RecyclerView.ViewHolder {

        protected TextView vName;
        protected TextView vListCount;
        protected TextView list;
        protected CircleImageView vImage;
        protected ImageView phone;
        protected CardView cardView;
        protected TextView rideRequest;

        public DDViewHolder(View v) {
            super(v);
            // Fonts are loaded from assets only when a new holder is created, not on every bind.
            Typeface bold = Typeface.createFromAsset(itemView.getContext().getAssets(),
                    "Roboto-Bold.ttf");
            Typeface black = Typeface.createFromAsset(itemView.getContext().getAssets(),
                    "Roboto-Black.ttf");
            cardView = (CardView) v.findViewById(R.id.card_view);
            vName = (TextView)  v.findViewById(R.id.driver_pickup_name);
            vListCount = (TextView) v.findViewById(R.id.list);
            vImage = (CircleImageView) v.findViewById(R.id.imageView3);
            phone = (ImageView) v.findViewById(R.id.callDriver);
            rideRequest = (TextView) v.findViewById(R.id.callButton);

            vListCount.setTypeface(black);
            vName.setTypeface(bold);
            rideRequest.setTypeface(black);
        }
    }


    @Override
    public RiderDDListAdapter.DDViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_design_for_rider, viewGroup, false);
        return new DDViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DDViewHolder ddViewHolder, int i) {

        // Holders are recycled, so the placeholder is set first; otherwise the previous row's
        // picture would show until this row's image arrives.
        ddViewHolder.vImage.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.defaultholder));

        final HashMap<String, Object> DD = ddList.get(i);
        // The DD id is stored as the view's tag so a finished download can tell whether the view
        // still belongs to the row it started for.
        ddViewHolder.vImage.setTag(DD.get("_id"));

        // A missing cache entry starts a network fetch; a present one is decoded at once on the UI
        // thread.
        if(mContext.getSharedPreferences("picture", 0).getString((String) DD.get("_id"), null) == null){
            HttpDownload task = new HttpDownload(this.mContext, (String) DD.get("_id"), ddViewHolder.vImage);
            task.execute();
        }else{
            byte[] decodedString = Base64.decode(mContext.getSharedPreferences("picture", 0).
                    getString((String) DD.get("_id"), null), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ddViewHolder.vImage.setImageBitmap(decodedByte);
        }

        final String phonenum = (String) DD.get("phoneNumber");
        ddViewHolder.vName.setText((String) DD.get("name"));

        // The value must be an Integer or the cast throws; a count of 5 shows as "5 on list".
        String listCount = Integer.toString((Integer)DD.get("numTotalPeople")) + " on list";
        ddViewHolder.vListCount.setText(listCount);

        // The phone number is copied into a final local so the listener can use it after binding.
        ddViewHolder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phonenum));
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context requires the new-task flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        ddViewHolder.rideRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ride screen gets the DD's name, id and phone number as extras.
                Intent intent = new Intent(mContext, RideHasBeenRequested.class);
                intent.putExtra("ddName", (String)DD.get("name"));
                intent.putExtra("ddId", (String)DD.get("_id"));
                intent.putExtra("ddNum", (String)DD.get("phoneNumber"));
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return ddList.size();
    }

    class HttpDownload extends AsyncTask<Void,Integer, Bitmap> {

        private DefaultHttpClient client;
        private Context context;
        private String id;
        private CircleImageView picture;

        public HttpDownload(Context mcontext, String mID, CircleImageView imageView) {
            context = mcontext;
            id = mID;
            picture = imageView;
        }
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the client exists by the time the
            // background step uses it.
            HttpParams params = new BasicHttpParams();
            params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
            params.setParameter("user_id", id);
            client = new DefaultHttpClient();
            client.setParams(params);

        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap result = null;
            try {
                HttpPost post = new HttpPost(NetworkingStuff.SERVER + "/userapi/downloadImage");
                HttpParams param = new BasicHttpParams();
                param.setParameter("user_id", id);
                post.setParams(param);
                post.setHeader("user_id", id);
                // The access token is the "id" entry from the "session" preferences.
                post.setHeader("x-access-token", context.getSharedPreferences("session", 0).getString("id", null));
                HttpResponse response = client.execute(post);
                int status = response.getStatusLine().getStatusCode();
                // Only a 200 response yields a bitmap; any other status or a caught exception
                // returns null.
                if (status == 200) {//Success
                    byte[] entity = EntityUtils.toByteArray(response.getEntity());
                    // Stored as Base64 under the same id key that onBindViewHolder reads, so later
                    // binds of this DD skip the network.
                    context.getSharedPreferences("picture", 0).edit().
                            putString(id,Base64.encodeToString(entity,Base64.DEFAULT)).apply();
                    result = BitmapFactory.decodeByteArray(entity, 0, entity.length);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException x) {
                x.printStackTrace();
            }
            // Placed after the try so the connections are closed both after success and after
            // either caught exception; this client is not reused.
            client.getConnectionManager().shutdown();
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // a failed download keeps the placeholder, and the row may have been recycled for
            // another DD meanwhile
            if (result != null && id.equals(picture.getTag())) {
                picture.setImageBitmap(result);
            }
        }
    }
}
