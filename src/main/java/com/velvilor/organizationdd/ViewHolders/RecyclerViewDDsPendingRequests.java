/*
 * Adapter that shows the DD's pending requests as cards, each bound from a map in the shared list
 * with keys name, fromAddress, numPeople, username and _id. Binding wires three actions per card:
 * the phone icon starts a call to the rider's username, accept posts the rider's id at once, and
 * deny posts it only after a confirmation dialog. Both requests go on the application-wide Volley
 * queue with the session token as a header. When the reply carries a true success flag, the
 * rider's map is removed from the list and the whole view is refreshed.
 */
package com.velvilor.organizationdd.ViewHolders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velvilor.organizationdd.ApplicationClass;
import com.velvilor.organizationdd.NetworkingStuff;
import com.velvilor.organizationdd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerViewDDsPendingRequests extends RecyclerView.Adapter<RecyclerViewDDsPendingRequests.ViewHold> {
    /**
     * Holds the caller's list by reference, so removals in the response handlers also change the
     * caller's list.
     */
    private ArrayList<HashMap<String,Object>> list;
    private Context mContext;
    /**
     * Last server reply converted to a map; the accept and deny callbacks share it, and each
     * overwrites it before reading success.
     */
    private HashMap<String, Object> returnedJSON;

    public RecyclerViewDDsPendingRequests(Context context,ArrayList<HashMap<String,Object>> arrList){
        list = arrList;
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_pendinglist, parent, false);
        return new ViewHold(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHold holder, int position) {
        // Values are cast directly, so a value of another type throws ClassCastException during
        // binding.
        holder.nameTextView.setText((String) list.get(position).get("name"));
        holder.addressTextView.setText((String) list.get(position).get("fromAddress"));
        // Captured as final so the listeners remove this map object rather than whatever row later
        // sits at this position; list.remove(Object) matches by equals, so if two rows hold equal
        // maps, the first equal one is removed.
        final HashMap<String, Object> rider = list.get(position);
        // numPeople must be an Integer, and unboxing a missing value throws NullPointerException;
        // for 3 the text reads "3 People".
        holder.numPeople.setText(Integer.toString((Integer) list.get(position).get("numPeople")) + " People");
        //Make the "phone" button call the number of the other person
        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials directly without a confirmation screen and needs the
                // CALL_PHONE permission; the username value is used as the phone number.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + rider.get("username")));
                // NEW_TASK lets startActivity run from a context that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        //Set the onclickListeners for accept and deny buttons
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // If put throws, the exception is only logged and the request still goes out
                    // with an empty JSON object.
                    jsonObject.put("user_id",rider.get("_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // POSTs {"user_id": <rider _id>} to ddAcceptUserRequest; the listeners below run
                // later on the main thread.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        NetworkingStuff.SERVER + "/userapi/ddAcceptUserRequest",
                        jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    returnedJSON = NetworkingStuff.jsonToMap(response);
                                    // success is unboxed, so the reply must carry a boolean
                                    // success key; false leaves the row in place with no feedback.
                                    if((Boolean)returnedJSON.get("success")){
                                        //If the app accepted a user's request, then remove from the list
                                        list.remove(rider);  //Was accepted
                                        // Full refresh rather than notifyItemRemoved, since the
                                        // removed row's index is not tracked.
                                        notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network or HTTP errors only show a toast; the row stays in the
                                // list.
                                Toast.makeText(mContext, "toast2", Toast.LENGTH_LONG).show();
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Headers are rebuilt each time Volley asks for them, so the token is read
                        // from the "session" preferences under "id" at send time, not at click
                        // time.
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json");
                        headers.put("x-access-token", mContext.getSharedPreferences("session",Context.MODE_PRIVATE).getString("id",null));
                        return headers;
                    }
                };

                // Adding to the shared queue sends the request asynchronously; this click handler
                // returns before any reply arrives.
                ApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        });

        //Deny the user's request
        holder.denyButton.setOnClickListener(new View.OnClickListener() {
            // Deny is guarded by a dialog; only its positive button builds and sends the request.
            @Override
            public void onClick(View v) {
                //Check to make sure the DD wants to really deny the request
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setMessage("Are you sure you would like to deny this request?")
                        .setPositiveButton("Deny", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Establish a connection to the server and deny the request
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("user_id",rider.get("_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Same body and headers as accept, posted to ddDeclineUserRequest
                                // instead.
                                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                                        NetworkingStuff.SERVER + "/userapi/ddDeclineUserRequest",
                                        jsonObject,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {
                                                    returnedJSON = NetworkingStuff.jsonToMap(response);
                                                    if((Boolean)returnedJSON.get("success")){
                                                        //If the app denied a user's request, then remove from the list
                                                        list.remove(rider);
                                                        // The refresh rebinds the remaining rows, and each
                                                        // rebind captures fresh rider maps for its
                                                        // listeners.
                                                        notifyDataSetChanged();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // On failure the request row stays, and the DD can
                                                // try again.
                                                Toast.makeText(mContext, "toast3", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                ){
                                    @Override
                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                        HashMap<String, String> headers = new HashMap<>();
                                        headers.put("Content-Type", "application/json");
                                        headers.put("x-access-token", mContext.getSharedPreferences("session",Context.MODE_PRIVATE).getString("id",null));
                                        return headers;
                                    }
                                };

                                ApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            // Cancel has no action of its own; the dialog closes and nothing is
                            // sent.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.show();
            }
        });
    }

    /**
     * Looks up the card's views once per inflated card, so binding can reuse them each time the
     * card is recycled.
     */
    public static class ViewHold extends RecyclerView.ViewHolder {
        protected TextView nameTextView;
        protected TextView addressTextView;
        protected ImageView phone;
        protected Button acceptButton;
        protected Button denyButton;
        protected TextView numPeople;

        public ViewHold(View v){
            super(v);
            phone = (ImageView)v.findViewById(R.id.makeCall);
            nameTextView = (TextView)v.findViewById(R.id.riderName);
            addressTextView = (TextView)v.findViewById(R.id.address);
            acceptButton = (Button)v.findViewById(R.id.acceptButton);
            denyButton = (Button)v.findViewById(R.id.denyButton);
            numPeople = (TextView)v.findViewById(R.id.numberofPeeps);
        }
    }
}
