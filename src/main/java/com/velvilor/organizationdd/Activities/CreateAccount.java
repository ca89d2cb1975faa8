/*
 * Collects a new user's phone, name and password, checks them locally, then registers the user on
 * the server and logs in straight away with the same credentials. The confirm menu item drives
 * confirmSignin. Its Volley success listener calls authenticateUser only when the server's message
 * is exactly "User created.". authenticateUser saves the returned token in the "session"
 * preferences and sends a not-yet-activated account on to phone validation. Both requests go
 * through the application-wide request queue, and Volley runs their listeners on the main thread,
 * so they can show toasts and start activities directly.
 */
package com.velvilor.organizationdd.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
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

public class CreateAccount extends AppCompatActivity {

    //Intents
    Intent intent;

    //Textviews and EdditTexts
    EditText phoneEdit,firstNameEdit,lastNameEdit,passwordEdit,passwordEdit2;

    //Toolbar
    Toolbar toolbar;

    /**
     * Filled from the registration response by NetworkingStuff.jsonToMap; only its "message" entry
     * is read.
     */
    private HashMap<String,Object> returnedJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);


        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateAccount.this.onBackPressed();
            }
        });

        intent = new Intent(this,CreateAccount2.class);
        phoneEdit = (EditText) findViewById(R.id.userPhone);
        firstNameEdit = (EditText) findViewById(R.id.userFirstName);
        lastNameEdit = (EditText) findViewById(R.id.userLastName);
        passwordEdit =  (EditText) findViewById(R.id.userPassword);
        passwordEdit2 =  (EditText) findViewById(R.id.userReEnterPassword);
        // Pre-fills the phone field with the device's own line number when the platform reports
        // one; the user can still edit it before confirming.
        TelephonyManager tMgr =(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String mPhoneNumber = tMgr.getLine1Number();
        phoneEdit.setText(mPhoneNumber);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_account, menu);
        return true;
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first failure only, so each tap
     * reports one problem. For example, an empty first name with the phone "1234567" reports the
     * phone, because the length test comes first. Only when every check passes does it save the
     * name and phone locally and send the registration request.
     */
    private void confirmSignin()
    {
        final String phone = phoneEdit.getText().toString();
        final String firstName = firstNameEdit.getText().toString();
        final String lastName = lastNameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        String password2 = passwordEdit2.getText().toString();

        if(phone.isEmpty())
        {
            Toast.makeText(this,"Please enter your phone number",Toast.LENGTH_SHORT).show();
        }
        else if(phone.length() < 8)
        {
            Toast.makeText(this,"Please enter a valid phone number",Toast.LENGTH_SHORT).show();
        }
        else if (firstName.isEmpty())
        {
            Toast.makeText(this,"Please enter your first name",Toast.LENGTH_SHORT).show();
        }
        else if(lastName.isEmpty())
        {
            Toast.makeText(this,"Please enter your last name",Toast.LENGTH_SHORT).show();
        }
        else if(password.isEmpty()){
            Toast.makeText(this,"Please enter a password",Toast.LENGTH_SHORT).show();
        }
        else if(password2.isEmpty()){
            Toast.makeText(this,"Please re-enter your passowrd",Toast.LENGTH_SHORT).show();
        }
        else if(!(password2.equals(password)))
        {
            Toast.makeText(this,"Your passwords do not match",Toast.LENGTH_SHORT).show();
        }
        else{

            // Written before the server replies, so the "Login" preferences hold the entered name
            // and phone even if registration is then rejected.
            getSharedPreferences("Login",MODE_PRIVATE).edit()
                        .putString("fullName",firstName+" "+lastName)
                        .putString("username",phone)
                        .apply();

            JSONObject createUser = new JSONObject();
            try {
                // The phone number doubles as the username; the same value is later passed to
                // authenticateUser.
                createUser.put("username",phone);
                createUser.put("phoneNumber",phone);
                createUser.put("password",password);
                createUser.put("name",firstName +" "+lastName);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    NetworkingStuff.SERVER + "/registeruser/newuser",
                    createUser,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                returnedJSON = NetworkingStuff.jsonToMap(response);
                                String message = (String) returnedJSON.get("message");

                                // The server's message must match exactly. Any other text, such as
                                // a rejection reason, is shown to the user as-is and ends the
                                // flow.
                                if(message.equals("User created."))
                                {
                                    authenticateUser(phone,password);

                                }
                                else
                                {
                                    Toast.makeText(CreateAccount.this, message ,Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures and HTTP error statuses arrive here and only show
                            // the error's text; no retry is made.
                            Toast.makeText(CreateAccount.this, error.toString() ,Toast.LENGTH_LONG).show();
                        }
                    });


            ApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);

        }

    }
    /**
     * Logs in right after registration with the credentials just used, so the user gets a session
     * token without a separate login step. The token goes under "id" in the "session" preferences,
     * the same key CreateaGroup and DriverView read for their x-access-token header.
     */
    private void authenticateUser(final String phone, String password)
    {
        JSONObject authenticater=new JSONObject();
        try {
            authenticater.put("username", phone);
            authenticater.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Request a JSON response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/authenticate", authenticater, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Saved before the activation flag is read, so a reply with "token" but no
                    // "useractivated" still leaves the token stored. A reply without "token"
                    // throws into the catch below and nothing is saved.
                    getSharedPreferences("session",MODE_PRIVATE)
                            .edit()
                            .putString("id",response.getString("token"))
                            .apply();
                    // For an activated account the token is stored and the screen stays open. A
                    // not-yet-activated one goes to phone validation with the number and a
                    // just-created flag, and this screen finishes so Back does not return to the
                    // form.
                    if(!(response.getBoolean("useractivated")))
                    {
                        Intent intent = new Intent(CreateAccount.this, ValidatePhoneNumber.class);
                        intent.putExtra("justCreated",true);
                        intent.putExtra("phoneNum", phone);
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CreateAccount.this, error.toString() ,Toast.LENGTH_LONG).show();
            }
        });
        ApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The confirm action is the only trigger for registration.
            case R.id.action_confirm:
                confirmSignin();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
