/*
 * Adapter that lists the user's group invitations by title and lets the user accept or reject each
 * one. A click hands the bound position to acceptInvite or denyInvite, which read the invite map
 * at that index and post its _id as group_id on the application's Volley queue with the session
 * token header. A removal needs a reply whose success flag is true and whose message is an exact
 * expected text; it then removes the map, refreshes, and calls groupInvites. groupInvites fetches
 * the invite list again and replaces the backing list only when the server returns at least one
 * invite.
 */
package com.velvilor.organizationdd.ViewHolders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class RecyclerViewInvites extends RecyclerView.Adapter<RecyclerViewInvites.InvitesView> {
    /**
     * Starts as the caller's list but may be replaced by a refetched list, after which the
     * caller's list is no longer the one shown.
     */
    private ArrayList<HashMap<String,Object>> list;
    /**
     * Holds the last fetched invite list; it becomes the shown list only when nonempty.
     */
    private ArrayList<HashMap<String,Object>> listofInvites;
    private Context mContext;
    /**
     * Last server reply as a map, overwritten by every response handler before use.
     */
    private HashMap<String,Object> returnedJSON;

    public RecyclerViewInvites(Context context,ArrayList<HashMap<String,Object>> arrList){
        list = arrList;
        mContext = context;
    }

    @Override
    public InvitesView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_invitation, parent, false);
        return new InvitesView(itemView);
    }

    @Override
    public void onBindViewHolder(InvitesView holder, final int position) {
        // The title must be a String, or the cast throws ClassCastException during binding.
        holder.groupNameTextView.setText((String)list.get(position).get("title"));

        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed at bind time and looked up only on click; each removal calls
                // notifyDataSetChanged, which rebinds visible rows and refreshes these captured
                // positions.
                acceptInvite(position);
            }
        });

        holder.denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                denyInvite(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void acceptInvite(final int pos){
        // The map is taken before the request, so the response removes this object even if rows
        // shift while the request is in flight.
        final HashMap<String,Object> invite = list.get(pos);
        //Establish connection to server here
        JSONObject userInvites = new JSONObject();
        try {
            // If put throws, the exception is only logged and the request is sent without
            // group_id.
            userInvites.put("group_id",invite.get("_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonGroupInvites = new JsonObjectRequest(Request.Method.POST,
                NetworkingStuff.SERVER + "/userapi/acceptUserGroupInvite",
                userInvites,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            returnedJSON = NetworkingStuff.jsonToMap(response);
                            if ((Boolean) returnedJSON.get("success")) {
                                // Removal needs both success and this exact message; a success
                                // reply with other text leaves the invite shown and shows nothing.
                                Boolean joined = ((String) returnedJSON.get("message")).equals("Group invite accepted.");
                                if (joined) {
                                    //Remove the invite once accepted
                                    list.remove(invite);
                                    // Full refresh because positions after the removed row all
                                    // shift by one.
                                    notifyDataSetChanged();
                                    //Get list of groups again just in case
                                    groupInvites();
                                }
                            } else {
                                //An error occurred
                                Toast.makeText(mContext.getApplicationContext(),(String)returnedJSON.get("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport or HTTP failures show the Volley error message and leave the
                        // list unchanged.
                        Toast.makeText(mContext.getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // With no stored token the header is sent as an empty string.
                headers.put("x-access-token", mContext.getSharedPreferences("session", Context.MODE_PRIVATE).getString("id", ""));
                return headers;
            }
        };
        ApplicationClass.getInstance().getRequestQueue().add(jsonGroupInvites);
    }

    private void denyInvite(final int pos){
        final HashMap<String,Object> invite = list.get(pos);
        //Establish a connection here
        JSONObject groups = new JSONObject();
        try {
            groups.put("group_id",invite.get("_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonGroupInvites = new JsonObjectRequest(Request.Method.POST,
                NetworkingStuff.SERVER + "/userapi/rejectUserGroupInvite",
                groups,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    returnedJSON = NetworkingStuff.jsonToMap(response);
                    //If the group was denied correctly, remove the invitation from the list and get more invites just in case
                    if ((Boolean) returnedJSON.get("success")) {
                        // Unlike accept, deny shows the server's message for every successful
                        // reply, then removes the invite only when the text matches exactly.
                        String message = (String)returnedJSON.get("message");
                        Toast.makeText(mContext.getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        Boolean rejected = message.equals("Group invite rejected.");
                        if (rejected) {
                            list.remove(invite);
                            notifyDataSetChanged(); //Update view
                            groupInvites(); //get more invites
                        }
                    } else {
                        //An error occurred
                        Toast.makeText(mContext.getApplicationContext(),(String)returnedJSON.get("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures show a fixed network hint instead of the error's own message.
                        Toast.makeText(mContext.getApplicationContext(),"Error: Make sure you have a network connection and try again",Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("x-access-token", mContext.getSharedPreferences("session", Context.MODE_PRIVATE).getString("id", ""));
                return headers;
            }
        };
        ApplicationClass.getInstance().getRequestQueue().add(jsonGroupInvites);
    }

    private void groupInvites(){
        // Sent with no body fields; only the token header goes with the request.
        JSONObject userInvites = new JSONObject();

        JsonObjectRequest jsonGroupInvites = new JsonObjectRequest(Request.Method.POST,
                NetworkingStuff.SERVER + "/userapi/getUserGroupInvites",
                userInvites,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            returnedJSON = NetworkingStuff.jsonToMap(response);
                            if ((Boolean) returnedJSON.get("success")) {
                                // The cast to ArrayList is checked here, but element types are not
                                // checked until onBindViewHolder reads "title"; the success flag
                                // must be true and usergroupinvites present.
                                listofInvites = (ArrayList<HashMap<String, Object>>) returnedJSON.get("usergroupinvites");
                                // An empty reply keeps the current list: after accepting the only
                                // invite the local list drops to 0, the refetch returns 0, and the
                                // list stays empty.
                                if(listofInvites.size() > 0){
                                    //Set adapter again
                                    list = listofInvites;
                                    notifyDataSetChanged();
                                }
                            }else{
                                //An error occurred
                                Toast.makeText(mContext.getApplicationContext(),"Error: Make sure you have a network connection and try again",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(mContext.getApplicationContext(),"Error: Make sure you have a network connection and try again",Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("x-access-token", mContext.getSharedPreferences("session", Context.MODE_PRIVATE).getString("id", ""));
                return headers;
            }
        };
        ApplicationClass.getInstance().getRequestQueue().add(jsonGroupInvites);
    }

    /**
     * Holds the invitation card's views, looked up once per inflated card.
     */
    public static class InvitesView extends RecyclerView.ViewHolder {
        protected TextView groupNameTextView;
        /**
         * Accept and deny are plain TextViews here, used only for their click listeners.
         */
        protected TextView acceptButton;
        protected TextView denyButton;

        public InvitesView(View v){
            super(v);
            groupNameTextView = (TextView)v.findViewById(R.id.groupName);
            acceptButton = (TextView)v.findViewById(R.id.acceptButton);
            denyButton = (TextView)v.findViewById(R.id.denyButton);
        }
    }
}
