/*
 * Polls the server for ride requests addressed to this driver and rebuilds the list each time a
 * reply arrives. A scheduled executor fires repeatedly from creation, and each run only queues a
 * Volley POST carrying the session token. The reply is handled on the main thread, where a
 * successful one replaces the RecyclerView's adapter with one built from the "users" list. Any
 * request error leaves for ListofDDs, and onDestroy stops the polling.
 */
package com.velvilor.organizationdd.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.parse.ParseObject;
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

//Shows the rides requested from this driver, refreshed every 15 seconds
public class DriverView extends AppCompatActivity {

    /**
     * Created in onCreate with five threads; onDestroy calls shutdownNow on it to stop further
     * runs.
     */
    public static ScheduledExecutorService scheduleTaskExecutor;
    private Intent errorIntent;
    private HashMap<String,Object> returnedJSON;
    private String session;

    private ArrayList<ParseObject> groupList;
    private ArrayList<HashMap<String,Object>>listOfRides;


    private RecyclerView recList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recList = (RecyclerView) findViewById(R.id.driver_CardList);
        recList.setLayoutManager(layoutManager);
        groupList = new ArrayList<ParseObject>();
        // Opened whenever a poll fails.
        errorIntent = new Intent(this, ListofDDs.class);

        // Read once at creation; every later poll sends this same value as the x-access-token
        // header.
        session =getSharedPreferences("session",MODE_PRIVATE).getString("id", null);
        scheduleTaskExecutor = Executors.newScheduledThreadPool(5);

        //We create a Scheduled executor so that we may perform task repeatidly
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The body is an empty JSON object; the only caller-specific data sent is the
                // token header.
                JSONObject jsonObject = new JSONObject();

                JsonObjectRequest jsonRequestRide = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/ddGetRequestedRides", jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            returnedJSON = NetworkingStuff.jsonToMap(response);
                            Boolean status = (Boolean) returnedJSON.get("success");
                            // A reply whose "success" is false is ignored, leaving the previous
                            // list on screen.
                            if(status)
                            {
                                // The unchecked cast needs jsonToMap to have turned "users" into
                                // an ArrayList of HashMaps; any other shape throws
                                // ClassCastException here.
                                listOfRides = (ArrayList<HashMap<String, Object>>) returnedJSON.get("users");
                                // A new adapter and layout manager are installed on every
                                // successful poll, so the list is rebuilt from scratch rather than
                                // updated in place.
                                RecyclerViewDDsPendingRequests adapter = new RecyclerViewDDsPendingRequests(DriverView.this, listOfRides);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(DriverView.this);
                                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                                recList.setLayoutManager(mLayoutManager);
                                recList.setAdapter(adapter);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }}, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    // Any failure, even on a single poll, shows the error, opens ListofDDs and
                    // finishes this activity, which leads to onDestroy and the end of polling.
                    Toast.makeText(DriverView.this,error.toString(),Toast.LENGTH_LONG).show();
                            startActivity(errorIntent);
                            finish();

                    }
                })
                {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Content-Type", "application/json");
                        headers.put("x-access-token", session);
                        return headers;
                    }

                };

                ApplicationClass.getInstance().getRequestQueue().add(jsonRequestRide);
            }
        }, 0, 15, TimeUnit.SECONDS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow cancels future runs and interrupts one in progress; a request already handed
        // to the Volley queue is not cancelled by this.
        scheduleTaskExecutor.shutdownNow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_driver_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
