/*
 * Shows the driver's active pickup list and keeps it current by polling the server every 5
 * seconds. onCreateView inflates the layout and schedules networkCall on a fixed-rate executor.
 * Each call enqueues a Volley POST with an empty JSON body and the session token header. A
 * successful response becomes a map whose "users" list feeds a new PickupListAdapter, and the
 * hosting DriverConsole's title gets the list's size. onStop shuts the executor down, and onResume
 * starts a new one only if it was shut down, so polling runs only while the fragment is visible.
 */
package com.velvilor.organizationdd.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velvilor.organizationdd.Activities.DriverConsole;
import com.velvilor.organizationdd.ApplicationClass;
import com.velvilor.organizationdd.NetworkingStuff;
import com.velvilor.organizationdd.R;
import com.velvilor.organizationdd.ViewHolders.PickupListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PickupListFragment extends Fragment {
    private ArrayList<HashMap<String,Object>> users;
    private HashMap<String, Object> returnedJSON;
    private RecyclerView recList;
    /**
     * Static, so every instance of this fragment reads and replaces the same executor reference;
     * onResume relies on onCreateView having assigned it first, which the fragment lifecycle
     * ensures.
     */
    public static ScheduledExecutorService scheduleTaskExecutor;

    public static PickupListFragment getInstance(int position) {
        return new PickupListFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_mapview, container, false);
        recList = (RecyclerView) layout.findViewById(R.id.driver_CardList);

        // Poll the active driving list every 5 seconds
        scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        // An initial delay of 0 sends the first request at once; after that a run starts every 5
        // seconds whether or not earlier responses have arrived, because networkCall only enqueues
        // the request and returns.
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                networkCall();
            }
        }, 0, 5, TimeUnit.SECONDS);


        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    protected void networkCall() {
        JSONObject jsonObject = new JSONObject();
        JsonObjectRequest jsonRequestRide = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/ddGetActiveDrivingList", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null) return; // the fragment has left its activity
                try {
                    returnedJSON = NetworkingStuff.jsonToMap(response);
                    // The cast expects the mapped "success" value to be a Boolean; false falls
                    // through to the short toast below.
                    if((boolean)(returnedJSON.get("success"))){
                        users = (ArrayList<HashMap<String,Object>>)(returnedJSON.get("users"));
                        // The host activity must be a DriverConsole or this cast throws
                        // ClassCastException.
                        DriverConsole console = (DriverConsole)getActivity();
                        console.changeTitle(users.size());


                        //Recycler View
                        PickupListAdapter adapter = new PickupListAdapter(getActivity().getBaseContext(), users);
                        // Each successful poll installs a new layout manager and a new adapter
                        // over the fresh list, so the rows are rebuilt every 5 seconds and the
                        // adapter's sound check runs on every rebuild.
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
                        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recList.setLayoutManager(mLayoutManager);
                        recList.setAdapter(adapter);


                    } else {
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
                // The token is the "id" string from the private "session" preferences; if it is
                // absent the header value is null.
                headers.put("x-access-token", (getActivity().getSharedPreferences("session", Context.MODE_PRIVATE)).getString("id", null));
                return headers;
            }
        };

        ApplicationClass.getInstance().getRequestQueue().add(jsonRequestRide);
    }


    @Override
    public void onStop() {
        super.onStop();
        // shutdown stops further scheduled runs but leaves requests already in the queue, whose
        // callbacks return early if the fragment has left its activity.
        scheduleTaskExecutor.shutdown();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling only after onStop has shut the executor down; on the first resume after
        // onCreateView the executor is still live, so no second schedule is added.
        if (scheduleTaskExecutor.isShutdown()){
            scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
            scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    networkCall();
                }
            }, 0, 5, TimeUnit.SECONDS);
        }
    }
}
