/*
 * Shows the rider a driver is heading to, taken entirely from the extras of the starting intent.
 * It offers three actions: phone the rider, open a map at the rider's coordinates, and report the
 * drop-off. Only the drop-off contacts the server, posting the rider's id with the session token
 * and closing the screen on success. If the server refuses, its message is shown and the screen
 * stays open.
 */
package com.velvilor.organizationdd.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//The rider the DD is on the way to: call, navigate, drop off
public class OnMyWayConsole extends AppCompatActivity {

    Toolbar toolbar;

    private HashMap<String,Object> returnedJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_my_way_console);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // Held final so the click listeners below can read the same extras when they fire.
        final Intent extras = getIntent();
        // A missing "numppl" extra counts as one person. A value of 1 shows "1 Person" and 4 shows
        // "4 People".
        int numPeople = extras.getIntExtra("numppl", 1);
        ((TextView) findViewById(R.id.riderName)).setText(extras.getStringExtra("name"));
        ((TextView) findViewById(R.id.riderAddress)).setText(extras.getStringExtra("address"));
        ((TextView) findViewById(R.id.numberofPeeps)).setText(numPeople == 1 ? "1 Person" : numPeople + " People");

        findViewById(R.id.callButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call straight away instead of opening the dialer, which
                // Android allows only when the app holds the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + extras.getStringExtra("phonenumber")));
                startActivity(intent);
            }
        });
        findViewById(R.id.navigateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing coordinates fall back to 0. Lat 40.1 and lng -88.2 give
                // "geo:40.1,-88.2?q=40.1,-88.2", where q puts a marker on that same point.
                String latLng = extras.getDoubleExtra("lat", 0) + "," + extras.getDoubleExtra("lng", 0);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latLng + "?q=" + latLng)));
            }
        });
        findViewById(R.id.droppedOffButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rider's id comes from the "ID" extra and is sent as user_id.
                dropOffRider(extras.getStringExtra("ID"));
            }
        });
    }

    private void dropOffRider(String riderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", riderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonDropOff = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/ddDropOffRider", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    returnedJSON = NetworkingStuff.jsonToMap(response);
                    if ((Boolean) returnedJSON.get("success")) {
                        Toast.makeText(OnMyWayConsole.this, "Rider dropped off", Toast.LENGTH_SHORT).show();
                        // Finishing returns the driver to the screen that opened this one.
                        finish();
                    } else {
                        Toast.makeText(OnMyWayConsole.this, (String) returnedJSON.get("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(OnMyWayConsole.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("x-access-token", getSharedPreferences("session", MODE_PRIVATE).getString("id", null));
                return params;
            }
        };
        ApplicationClass.getInstance().getRequestQueue().add(jsonDropOff);
    }
}
