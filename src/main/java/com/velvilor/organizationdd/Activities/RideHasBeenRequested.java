/*
 * Collects a head count and a pickup address for a ride from the driver chosen on the previous
 * screen, whose name and id arrive as the "ddName" and "ddId" extras. The request combines those
 * inputs with the latitude and longitude saved as strings in the "Location" preferences and posts
 * them with the session token. Validation happens before any network call. Success closes the
 * screen, while a refusal shows the server's message.
 */
package com.velvilor.organizationdd.Activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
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

//Asks the chosen DD for a ride from the user's stored location
public class RideHasBeenRequested extends AppCompatActivity {

    EditText numPeopleEdit, addressEdit;
    Toolbar toolbar;

    private HashMap<String,Object> returnedJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_has_been_requested);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        ((TextView) findViewById(R.id.personsname)).setText(getIntent().getStringExtra("ddName"));
        numPeopleEdit = (EditText) findViewById(R.id.numPeople);
        addressEdit = (EditText) findViewById(R.id.address);
        findViewById(R.id.requestButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRide();
            }
        });
    }

    private void requestRide() {
        String numPeople = numPeopleEdit.getText().toString();
        String address = addressEdit.getText().toString();
        // The coordinates are read from the "Location" preferences, where they are stored as
        // strings under "la" and "lo".
        SharedPreferences location = getSharedPreferences("Location", MODE_PRIVATE);
        // The checks run in order: count, then address, then a stored latitude. The first failure
        // shows its toast and nothing is sent.
        if (numPeople.isEmpty()) {
            Toast.makeText(this, "Please enter the number of people", Toast.LENGTH_SHORT).show();
        } else if (address.isEmpty()) {
            Toast.makeText(this, "Please enter your pickup address", Toast.LENGTH_SHORT).show();
        } else if (location.getString("la", null) == null) {
            Toast.makeText(this, "Your location is not known yet, please try again", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("dd_id", getIntent().getStringExtra("ddId"));
                // The count text becomes an int, so "3" is sent as 3; the coordinate strings
                // become doubles in the same way, with "40.11" giving 40.11.
                jsonObject.put("numPeople", Integer.parseInt(numPeople));
                jsonObject.put("latitude", Double.parseDouble(location.getString("la", null)));
                jsonObject.put("longitude", Double.parseDouble(location.getString("lo", null)));
                jsonObject.put("fromAddress", address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonRequestRide = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/userRequestRide", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        returnedJSON = NetworkingStuff.jsonToMap(response);
                        if ((Boolean) returnedJSON.get("success")) {
                            Toast.makeText(RideHasBeenRequested.this, "Your ride has been requested", Toast.LENGTH_SHORT).show();
                            // On success the screen closes and the user returns to the previous
                            // screen.
                            finish();
                        } else {
                            // A refusal shows the server's message and keeps the entered values
                            // for another try.
                            Toast.makeText(RideHasBeenRequested.this, (String) returnedJSON.get("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(RideHasBeenRequested.this, error.toString(), Toast.LENGTH_LONG).show();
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
            ApplicationClass.getInstance().getRequestQueue().add(jsonRequestRide);
        }
    }
}
