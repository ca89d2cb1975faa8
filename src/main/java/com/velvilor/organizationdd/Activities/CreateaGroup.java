/*
 * Lets a signed-in user name a new group and pick one of six icons, then creates the group on the
 * server and moves on to inviting friends. The icon images share one selection state, iconNumber:
 * their click listeners set it, and the next action reads it, with 0 meaning nothing is picked
 * yet. Pressing next checks the name, the icon and the stored session token, in that order. It
 * then posts the group with the token in a header, and on the reply "Group Created!" opens
 * InviteFriends and closes this screen.
 */
package com.velvilor.organizationdd.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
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

public class CreateaGroup extends AppCompatActivity {

    EditText groupNameEditText;
    TextView iconTitle;
    Toolbar toolbar;
    ScrollView groupAvatar;
    ImageView column,usa,flag,crown,cocktail,shirt;

    /**
     * Kept in a field so the request's getHeaders override, which Volley calls later when sending,
     * can read the token fetched at click time.
     */
    private String session;
    /**
     * Server icon id of the selected image, from 1 to 6, or 0 while none is selected; only the
     * listeners in setOnClickListeners change it.
     */
    int iconNumber;

    /**
     * Response map from NetworkingStuff.jsonToMap; only its "message" entry is read.
     */
    private HashMap<String,Object> returnedJSON;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        groupNameEditText = (EditText) findViewById(R.id.GroupNameEditText);
        groupAvatar = (ScrollView) findViewById(R.id.groupAvatar);

        column= (ImageView) findViewById(R.id.column);
        usa = (ImageView) findViewById(R.id.usa);
        flag = (ImageView) findViewById(R.id.flag);
        crown = (ImageView) findViewById(R.id.crown);
        shirt = (ImageView) findViewById(R.id.shirt);
        cocktail = (ImageView) findViewById(R.id.cocktail);

        // Starts at 0 so the next action refuses to submit until an icon has been tapped.
        iconNumber = 0;
        setOnClickListeners();
        iconTitle = (TextView) findViewById(R.id.iconTitle);
        // Loads the font from the app's assets each time the screen is created;
        // Typeface.createFromAsset throws if the file is absent.
        Typeface roboto = Typeface.createFromAsset(getAssets(),"Roboto-Regular.ttf");
        iconTitle.setTypeface(roboto);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateaGroup.this.onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity__create_group, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the next action triggers validation and the request; every other item goes straight
        // to the superclass.
        if (item.getItemId() == R.id.action_next) {
            String group = groupNameEditText.getText().toString();


            if(group.isEmpty())
            {
                Toast.makeText(this, "Please enter a group name.", Toast.LENGTH_SHORT).show();
                // Returning true marks the tap as handled once the toast is shown, so nothing else
                // runs for it.
                return true;
            }
            else {

                if (iconNumber == 0) {
                    Toast.makeText(this, "Please select a group icon", Toast.LENGTH_SHORT).show();
                    return true;
                } else {

                    // Reads the token saved under "id" in the "session" preferences, as
                    // CreateAccount does after authenticating. Without one, the user is sent to
                    // Login and this screen closes.
                    session = getSharedPreferences("session", MODE_PRIVATE).getString("id", null);
                    if (session == null) {
                        Intent loginIntent = new Intent(CreateaGroup.this, Login.class);
                        Toast.makeText(CreateaGroup.this, "Please login", Toast.LENGTH_LONG).show();
                        startActivity(loginIntent);
                        finish();
                        return true;
                    }
                    JSONObject newGroup = new JSONObject();
                    try {
                        newGroup.put("title", group);
                        // Always a value from 1 to 6 matching the tapped icon; 0 cannot reach this
                        // point because of the check above.
                        newGroup.put("iconId", iconNumber);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST,
                            NetworkingStuff.SERVER + "/userapi/createNewgroup",
                            newGroup,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                    returnedJSON = NetworkingStuff.jsonToMap(response);
                                        String message = (String) returnedJSON.get("message");

                                        // Any reply other than exactly "Group Created!" is
                                        // reported as a network problem, so the server's own
                                        // message is not shown.
                                        if (message.equals("Group Created!")) {
                                        Toast.makeText(CreateaGroup.this, message, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(CreateaGroup.this, InviteFriends.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(CreateaGroup.this, "Error please check your network connection.", Toast.LENGTH_LONG).show();

                                    }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(CreateaGroup.this, "Error please check your network connection.", Toast.LENGTH_LONG).show();
                                }
                            }) {

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("Content-Type", "application/json");
                            headers.put("x-access-token", session);
                            return headers;
                        }

                    };


                    ApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);
                }
            }
        }

        // Reached after the request is queued as well as for other items, so in those cases the
        // handled flag comes from the superclass.
        return super.onOptionsItemSelected(item);


    }
    /**
     * Turns the six icon images into a single-choice picker: each tap highlights the tapped image,
     * clears the other five backgrounds and records its icon id. The ids do not follow the order
     * of the images: column 1, usa 2, cocktail 3, shirt 4, flag 5, crown 6. So tapping crown and
     * then pressing next sends iconId 6.
     */
    private void setOnClickListeners()
    {
        column.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All six listeners use this same highlight colour, so a change must be repeated
                // in each one.
                column.setBackgroundColor(Color.parseColor("#ff2c9f22"));
                iconNumber = 1;
                usa.setBackgroundColor(Color.TRANSPARENT);
                flag.setBackgroundColor(Color.TRANSPARENT);
                crown.setBackgroundColor(Color.TRANSPARENT);
                shirt.setBackgroundColor(Color.TRANSPARENT);
                cocktail.setBackgroundColor(Color.TRANSPARENT);


            }
        });
        usa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                usa.setBackgroundColor(Color.parseColor("#ff2c9f22"));
                iconNumber = 2;
                shirt.setBackgroundColor(Color.TRANSPARENT);
                flag.setBackgroundColor(Color.TRANSPARENT);
                column.setBackgroundColor(Color.TRANSPARENT);
                crown.setBackgroundColor(Color.TRANSPARENT);
                cocktail.setBackgroundColor(Color.TRANSPARENT);


            }
        });
        flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                flag.setBackgroundColor(Color.parseColor("#ff2c9f22"));
                iconNumber = 5;
                column.setBackgroundColor(Color.TRANSPARENT);
                usa.setBackgroundColor(Color.TRANSPARENT);
                crown.setBackgroundColor(Color.TRANSPARENT);
                shirt.setBackgroundColor(Color.TRANSPARENT);
                cocktail.setBackgroundColor(Color.TRANSPARENT);


            }
        });
        crown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                crown.setBackgroundColor(Color.parseColor("#ff2c9f22"));
                iconNumber = 6;
                usa.setBackgroundColor(Color.TRANSPARENT);
                flag.setBackgroundColor(Color.TRANSPARENT);
                column.setBackgroundColor(Color.TRANSPARENT);
                shirt.setBackgroundColor(Color.TRANSPARENT);
                cocktail.setBackgroundColor(Color.TRANSPARENT);



            }
        });
        shirt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                shirt.setBackgroundColor(Color.parseColor("#ff2c9f22"));
                iconNumber = 4;
                usa.setBackgroundColor(Color.TRANSPARENT);
                flag.setBackgroundColor(Color.TRANSPARENT);
                column.setBackgroundColor(Color.TRANSPARENT);
                crown.setBackgroundColor(Color.TRANSPARENT);
                cocktail.setBackgroundColor(Color.TRANSPARENT);

            }
        });
        cocktail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cocktail.setBackgroundColor(Color.parseColor("#ff2c9f22"));
                iconNumber = 3;
                usa.setBackgroundColor(Color.TRANSPARENT);
                flag.setBackgroundColor(Color.TRANSPARENT);
                column.setBackgroundColor(Color.TRANSPARENT);
                crown.setBackgroundColor(Color.TRANSPARENT);
                shirt.setBackgroundColor(Color.TRANSPARENT);


            }
        });
    }

}
