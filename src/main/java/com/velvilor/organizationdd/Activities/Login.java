/*
 * Signs a user in with a phone number and password and keeps the result for the rest of the app.
 * The login button checks both fields, posts them to the authenticate endpoint and, on success,
 * saves the returned token as the session that later requests send as x-access-token. Accounts the
 * server reports as not activated go to ValidatePhoneNumber with the phone number; the others go
 * to ListofDDs. The second button opens CreateAccount.
 */
package com.velvilor.organizationdd.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velvilor.organizationdd.ApplicationClass;
import com.velvilor.organizationdd.NetworkingStuff;
import com.velvilor.organizationdd.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    //Textviews and EdditTexts
    EditText phoneEdit, passwordEdit;

    //Toolbar
    Toolbar toolbar;

    /**
     * Parsed authenticate response, written only in the response callback.
     */
    private HashMap<String,Object> returnedJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        phoneEdit = (EditText) findViewById(R.id.loginPhone);
        passwordEdit = (EditText) findViewById(R.id.loginPassword);

        findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.createAccountButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, CreateAccount.class));
            }
        });
    }

    private void login() {
        final String phone = phoneEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        // The fields are checked in order, so an empty phone number is reported before an empty
        // password and only one toast shows. No request is sent until both fields are non-empty.
        if (phone.isEmpty()) {
            Toast.makeText(this, "Please enter your phone number", Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(this, "Please enter your password", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject authenticater = new JSONObject();
            try {
                // The phone number is sent as the username.
                authenticater.put("username", phone);
                authenticater.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // No token header is added here, because no session exists until this request
            // succeeds.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/authenticate", authenticater, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        returnedJSON = NetworkingStuff.jsonToMap(response);
                        if ((Boolean) returnedJSON.get("success")) {
                            // LaunchActivity and the request headers of the other screens read
                            // this "id" entry; apply writes it in the background.
                            getSharedPreferences("session", MODE_PRIVATE).edit().putString("id", (String) returnedJSON.get("token")).apply();
                            getSharedPreferences("Login", MODE_PRIVATE).edit()
                                    .putString("username", phone)
                                    .apply();
                            Intent intent = new Intent(Login.this, ListofDDs.class);
                            // If useractivated is false, the user is sent to phone validation with
                            // the number as "phoneNum"; if it is true, the ListofDDs intent is
                            // kept.
                            if (!(Boolean) returnedJSON.get("useractivated")) {
                                intent = new Intent(Login.this, ValidatePhoneNumber.class);
                                intent.putExtra("phoneNum", phone);
                            }
                            startActivity(intent);
                            // Closing Login keeps Back from returning to the sign-in form.
                            finish();
                        } else {
                            // A failed sign-in shows the server's message and leaves the fields as
                            // they were entered.
                            Toast.makeText(Login.this, (String) returnedJSON.get("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(Login.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            });
            ApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }
}
