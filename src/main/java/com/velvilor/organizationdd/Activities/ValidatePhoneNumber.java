/*
 * Activates the user's account with the code the server texted to the phone number. The number
 * comes from the "phoneNum" extra of the starting intent. Pressing confirm posts the typed code as
 * JSON to the activateUser endpoint through the shared Volley queue, with the session token in a
 * header. The server's message is always shown as a toast. Only when the answer says success does
 * the app go on to ListofDDs and close this screen.
 */
package com.velvilor.organizationdd.Activities;

import android.content.Intent;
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

//Activates the account with the code the server texted to the phone number
public class ValidatePhoneNumber extends AppCompatActivity {

    EditText codeEdit;
    Toolbar toolbar;

    /**
     * The last answer from the server, converted to a map; each response replaces it.
     */
    private HashMap<String,Object> returnedJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_phone_number);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        TextView phoneText = (TextView) findViewById(R.id.phoneNumber);
        // When the extra is absent, string concatenation shows the word "null" in place of the
        // number.
        phoneText.setText("We texted a code to " + getIntent().getStringExtra("phoneNum"));
        codeEdit = (EditText) findViewById(R.id.activationCode);
        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateUser();
            }
        });
    }

    private void activateUser() {
        String code = codeEdit.getText().toString();
        // An empty field stops here, so no request is sent; text made only of spaces still goes
        // through.
        if (code.isEmpty()) {
            Toast.makeText(this, "Please enter the code", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activationCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley sends jsonObject as the POST body and parses the answer as a JSONObject, calling
        // one of the two listeners on the main thread.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/activateUser", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The conversion turns the answer into a map, so "message" and "success" can
                    // be read by key.
                    returnedJSON = NetworkingStuff.jsonToMap(response);
                    Toast.makeText(ValidatePhoneNumber.this, (String) returnedJSON.get("message"), Toast.LENGTH_SHORT).show();
                    // Expects the answer to carry a boolean "success"; only true moves on, and any
                    // other answer leaves the user on this screen to try again.
                    if ((Boolean) returnedJSON.get("success")) {
                        startActivity(new Intent(ValidatePhoneNumber.this, ListofDDs.class));
                        // Finishing this screen means that pressing back in ListofDDs does not
                        // come back to code entry.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors show Volley's error text, and the toast stays up longer.
                Toast.makeText(ValidatePhoneNumber.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                // The token is read from the "session" preferences under "id", which is the same
                // place signIn in the tests writes it.
                params.put("x-access-token", getSharedPreferences("session", MODE_PRIVATE).getString("id", null));
                return params;
            }
        };
        // The request goes on the single queue from ApplicationClass, which the tests also count
        // and cancel.
        ApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
