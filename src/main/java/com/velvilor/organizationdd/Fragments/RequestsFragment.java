/*
 * Shows the ride requests waiting for the driver, refreshed by polling the server every 5 seconds.
 * onCreateView inflates the layout, gives the list an initial vertical layout manager, and
 * schedules a task that builds and enqueues a Volley POST on each run. On success the response's
 * "users" list feeds a new RecyclerViewDDsPendingRequests adapter, and the noRequests label is
 * shown only when that list is empty. The executor lives from onCreateView to onDestroyView, so
 * polling continues while the fragment is stopped but its view still exists.
 */
package com.velvilor.organizationdd.Fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.velvilor.organizationdd.ViewHolders.RecyclerViewDDsPendingRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestsFragment extends Fragment {
    private ArrayList<HashMap<String, Object>> users;
    private HashMap<String, Object> returnedJSON;
    RecyclerView recList;
    /**
     * Static, so a new instance of this fragment replaces the reference, and onDestroyView shuts
     * down whichever executor was assigned last.
     */
    public static ScheduledExecutorService scheduleTaskExecutor;



    public static RequestsFragment getInstance(int position) {
        return new RequestsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View layout = inflater.inflate(R.layout.fragment_pending_requests, container, false);
        // A layout manager is set before any data arrives so the RecyclerView can lay out from the
        // start; each successful response replaces it with a new one.
        LinearLayoutManager llm = new LinearLayoutManager(layout.getContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recList = (RecyclerView) layout.findViewById(R.id.driver_pendingList);
        // Declares that the RecyclerView's own size does not depend on the adapter contents, so
        // item changes need not relayout the view itself.
        recList.setHasFixedSize(true);
        recList.setLayoutManager(llm);

        // Poll the requested rides every 5 seconds
        scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        // Each run, on an executor thread, builds a fresh request object and hands it to the
        // shared queue; the 0 delay sends the first one immediately.
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                JSONObject jsonObject = new JSONObject();
                @SuppressWarnings("deprecation") JsonObjectRequest jsonRequestRide = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/ddGetRequestedRides", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null) return; // the fragment has left its activity
                        try {
                            returnedJSON = NetworkingStuff.jsonToMap(response);
                            if ((boolean) (returnedJSON.get("success"))) {
                                users = (ArrayList<HashMap<String, Object>>) (returnedJSON.get("users"));
                                //Recycler View
                                RecyclerViewDDsPendingRequests adapter = new RecyclerViewDDsPendingRequests(layout.getContext(), users);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(layout.getContext());
                                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                recList.setLayoutManager(mLayoutManager);
                                recList.setAdapter(adapter);


                                TextView noRequests = (TextView) layout.findViewById(R.id.noRequests);
                                // An empty list shows the label and sets its bold typeface, which
                                // is loaded from assets on every empty poll; any rows hide the
                                // label with GONE so it takes no space.
                                if (users.isEmpty()) {
                                    noRequests.setVisibility(View.VISIBLE);
                                    noRequests.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf"));
                                }
                                else{
                                    noRequests.setVisibility(View.GONE);
                                }
                            } else {
                                // A false "success" gives a short toast; transport failures below
                                // give a long one with the same text.
                                Toast.makeText(getActivity().getApplicationContext(), "Error: Please make sure you have a network connection", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity().getApplicationContext(), "Error: Please make sure you have a network connection", Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json");
                        // The token comes from the "id" entry in the private "session" preferences
                        // and is null if absent.
                        headers.put("x-access-token", (getActivity().getSharedPreferences("session", Context.MODE_PRIVATE)).getString("id", null));
                        return headers;
                    }
                };

                ApplicationClass.getInstance().getRequestQueue().add(jsonRequestRide);

            }
        }, 0, 5, TimeUnit.SECONDS);



        return layout;
    }

        /**
         * Only delegates to super; polling is not paused here, unlike PickupListFragment, which
         * stops polling in onStop.
         */
        @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further runs once the view is gone; requests already enqueued still deliver, and
        // their callbacks return early if the fragment has left its activity.
        scheduleTaskExecutor.shutdown();
    }


}
