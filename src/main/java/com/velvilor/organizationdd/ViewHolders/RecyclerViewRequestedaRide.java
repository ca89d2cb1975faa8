/*
 * Adapter with exactly one card that shows the user the DD tied to their ride request: name,
 * picture, a call button and a status line. The status comes from number: 0 shows a waiting
 * message with the shared progress bar animating, while any other value stops the bar and shows an
 * ordinal place in the list. The picture comes from a Base64 string cached in the "picture"
 * preferences under the DD's _id. On a cache miss, the inner HttpDownload task fetches it with
 * Apache HttpClient and sets it when done.
 */
package com.velvilor.organizationdd.ViewHolders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.organizationdd.NetworkingStuff;
import com.velvilor.organizationdd.R;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RecyclerViewRequestedaRide extends RecyclerView.Adapter<RecyclerViewRequestedaRide.DDViewHolder> {
    private HashMap<String,Object> ddObject;
    private Context mContext;
    /**
     * Place in the list; 0 means still pending.
     */
    private int number;
    /**
     * Static, so the bar passed to the most recently constructed adapter is the one every instance
     * shows and hides.
     */
    public static SmoothProgressBar progressBar;

    public RecyclerViewRequestedaRide(Context context,HashMap<String,Object> object, int num,SmoothProgressBar smoothProgressBar){
        ddObject = object;
        mContext = context;
        number = num;
        progressBar = smoothProgressBar;
    }

    @Override
    public void onBindViewHolder(DDViewHolder holder, int position) {
        if (number == 0){ //Pending
            // list is a static field, so this writes to the status view of whichever holder was
            // created last.
            DDViewHolder.list.setText("Waiting for driver's approval");  //Set info to pending
            //For user to see that something is actually happening
            progressBar.setVisibility(View.VISIBLE);
            progressBar.progressiveStart();
        }else{
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.progressiveStop();
            //What place in the list...like 1st or 2nd or 3rd
            String numbertext;
            // The % 100 checks send 11, 12 and 13 to "th": 21 gives 21st, 112 gives 112th, 3 gives
            // 3rd; negative values fall to "th" because Java's % keeps the sign.
            if (number % 10 == 1 && number % 100 != 11){
                numbertext = Integer.toString(number)+"st";
            }else if (number % 10 == 2 && number % 100 != 12){
                numbertext = Integer.toString(number)+"nd";
            }else if (number % 10 == 3 && number % 100 != 13){
                numbertext = Integer.toString(number)+"rd";
            }else{
                numbertext = Integer.toString(number)+"th";
            }
            DDViewHolder.list.setText("You are " + numbertext + " on the list");
        }

        //Retrieve the DD's image
        String code = mContext.getSharedPreferences("picture", Context.MODE_PRIVATE).getString(ddObject.get("_id").toString(),null);
        // A cache hit decodes on the main thread; a miss starts a download, and nothing in this
        // class writes the result back to the cache.
        if (code != null){
            // If the bytes are not a decodable image, decodeByteArray returns null and the view is
            // cleared.
            byte[] encodeByte = Base64.decode(code,Base64.DEFAULT);
            Bitmap icon = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            holder.imageView.setImageBitmap(icon);
        }else{
            // _id must be present, or toString throws NullPointerException; the same key feeds the
            // cache lookup above.
            HttpDownload getPicture = new HttpDownload(mContext,ddObject.get("_id").toString(),holder.imageView);
            getPicture.execute();
        }

        //Assign the name to the name text view
        holder.name.setText((String)ddObject.get("name"));
        //Assign the call button the ability to call the driver
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+ddObject.get("username")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        // Fonts are loaded from assets on every bind, and each named file must exist in assets or
        // createFromAsset throws.
        Typeface typefaceBlack = Typeface.createFromAsset(mContext.getAssets(), "Roboto-Black.ttf");
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(),"Roboto-Regular.ttf");
        Typeface typefaceLight = Typeface.createFromAsset(mContext.getAssets(),"Roboto-Light.ttf");

        holder.name.setTypeface(typefaceBlack);
        holder.title.setTypeface(typefaceBlack);
        DDViewHolder.list.setTypeface(typeface);
        holder.cancelButton.setTypeface(typefaceLight);
    }

    @Override
    public int getItemCount() {
        // Always one card, whatever ddObject holds.
        return 1;
    }

    @Override
    public DDViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_ddrequested, parent, false);
        return new DDViewHolder(itemView);
    }

    public static class DDViewHolder extends RecyclerView.ViewHolder {
        protected CircleImageView imageView;
        protected TextView title;
        protected TextView name;
        protected ImageView call;
        /**
         * Static and reassigned by each new holder, so all holders share one reference to the
         * latest status view.
         */
        public static TextView list;
        protected TextView cancelButton;

        public DDViewHolder(View v){
            super(v);
            imageView = (CircleImageView)v.findViewById(R.id.picture);
            title = (TextView)v.findViewById(R.id.yourDriverTitle);
            name = (TextView)v.findViewById(R.id.personsname);
            call = (ImageView)v.findViewById(R.id.callbutt);
            list = (TextView)v.findViewById(R.id.listInfo);
            cancelButton = (TextView)v.findViewById(R.id.cancelRide);
        }
    }

    /**
     * Inner AsyncTask that fetches the DD's picture: onPreExecute builds the client on the main
     * thread, doInBackground posts and decodes off it, and onPostExecute sets the image back on
     * the main thread.
     */
    class HttpDownload extends AsyncTask<Void, Integer, Bitmap> {
        private String userid;
        private DefaultHttpClient client;
        private CircleImageView imageView;
        private Context context;

        public HttpDownload(Context mcontext, String id, CircleImageView circleImageView) {
            context = mcontext;
            userid = id;
            imageView = circleImageView;
        }

        @Override
        protected void onPreExecute() {
            //Set up the HTTP client used to download the image
            HttpParams params = new BasicHttpParams();
            params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
            // The client is created per task and shut down at the end of doInBackground, so a task
            // can't be reused.
            client = new DefaultHttpClient(params);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;

            try {
                //Create the request
                HttpPost post = new HttpPost(NetworkingStuff.SERVER + "/userapi/downloadImage");
                HttpParams myparams = new BasicHttpParams();
                // The multipart body stays empty; the id travels only as a request parameter and a
                // header.
                MultipartEntity multiEntity = new MultipartEntity();    //Apache Lib, allows form POST requests for files
                myparams.setParameter("user_id", userid);
                post.setParams(myparams);
                post.setHeader("user_id", userid);

                //Set the entity to the post request
                post.setEntity(multiEntity);
                //Set the Authorization for the Post request
                post.setHeader("x-access-token", context.getSharedPreferences("session", Context.MODE_PRIVATE).getString("id", null));
                HttpResponse response = client.execute(post);
                StatusLine statusLine = response.getStatusLine();
                int result = statusLine.getStatusCode();
                // Only status 200 yields a bitmap; other statuses and caught I/O failures return
                // null.
                if (result == 200) {
                    byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    //Successfully retrieved the picture
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException x) {
                x.printStackTrace();
            }
            // Runs after both success and caught failures, releasing the client's connections
            // before the result is returned.
            client.getConnectionManager().shutdown();
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result keeps whatever image the view already shows.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

    }
}
