/*
 * Runs a designated driver's shift screen: a ViewPager with two fixed tabs, the first built from
 * PickupListFragment and the second from RequestsFragment, under a toolbar whose title can be set
 * to a rider count. The options menu offers ending the shift. That action posts to the server with
 * the session token and, on success, shuts down both fragments' static executors before opening
 * ListofDDs and closing this screen. A network or server failure only shows a toast and leaves the
 * console open.
 */
package com.velvilor.organizationdd.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velvilor.organizationdd.ApplicationClass;
import com.velvilor.organizationdd.Fragments.PickupListFragment;
import com.velvilor.organizationdd.Fragments.RequestsFragment;
import com.velvilor.organizationdd.NetworkingStuff;
import com.velvilor.organizationdd.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//The DD's shift: the pickup list and the ride requests, one tab each
public class DriverConsole extends AppCompatActivity {

    /**
     * Tab titles. The array's length sets the page count, and its order must match getItem, which
     * maps position 0 to the pickup list and any other position to requests.
     */
    private static final String[] TABS = {"Pickup list", "Requests"};

    Toolbar toolbar;

    /**
     * Parsed form of the latest end-shift response, written only inside the response callback.
     */
    private HashMap<String,Object> returnedJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_console);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // getItem is called only when the pager needs a page that the fragment manager does not
        // already hold, so each tab's fragment comes from its getInstance call with the tab
        // position.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return PickupListFragment.getInstance(position);
                }
                return RequestsFragment.getInstance(position);
            }

            @Override
            public int getCount() {
                return TABS.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TABS[position];
            }
        });
    }

    //shows how many riders are on the pickup list
    public void changeTitle(int riders) {
        // Picks singular or plural wording: 1 gives "1 rider to pick up", 3 gives "3 riders to
        // pick up" and 0 gives "0 riders to pick up".
        toolbar.setTitle(riders == 1 ? "1 rider to pick up" : riders + " riders to pick up");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_driver_console, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_end_shift) {
            endShift();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void endShift() {
        JSONObject jsonObject = new JSONObject();
        // The body is an empty JSON object, so only the x-access-token header added below
        // identifies the caller in this request.
        JsonObjectRequest jsonEndShift = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/ddEndShift", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    returnedJSON = NetworkingStuff.jsonToMap(response);
                    // When the success flag is false, the user sees a generic connectivity toast
                    // rather than the server's message, and the console stays open.
                    if ((Boolean) returnedJSON.get("success")) {
                        //the tabs stop polling the server
                        PickupListFragment.scheduleTaskExecutor.shutdown();
                        RequestsFragment.scheduleTaskExecutor.shutdown();
                        // finish takes the console off the back stack, so Back from ListofDDs does
                        // not lead to a shift that has ended.
                        startActivity(new Intent(DriverConsole.this, ListofDDs.class));
                        finish();
                    } else {
                        Toast.makeText(DriverConsole.this, "Error: Please make sure you have a network connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(DriverConsole.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                // This is the token Login stores in the "session" preferences under "id".
                params.put("x-access-token", getSharedPreferences("session", MODE_PRIVATE).getString("id", null));
                return params;
            }
        };
        ApplicationClass.getInstance().getRequestQueue().add(jsonEndShift);
    }
}
