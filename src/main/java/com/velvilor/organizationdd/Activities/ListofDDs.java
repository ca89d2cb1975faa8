/*
 * Shows a signed-in rider either the designated drivers they can request or the ride they have
 * already queued for. Each resume first checks network and GPS. It then sends several Volley POST
 * requests together, each carrying the session token from the "session" preferences in an
 * x-access-token header. Their responses, delivered on the main thread, swap the RecyclerView
 * adapter, toggle the empty-state views, and may hand off to phone validation, the driver console
 * or login. A Google API client connected in onStart drives a repeating task that saves the last
 * known latitude and longitude until onStop shuts it down, while a drawer offers the profile, a DD
 * shift for chosen groups, and logout.
 */
package com.velvilor.organizationdd.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.victor.loading.rotate.RotateLoading;
import com.velvilor.organizationdd.ApplicationClass;
import com.velvilor.organizationdd.BaseAdapter.ListViewAdapter_GroupsDialog;
import com.velvilor.organizationdd.CustomItemAnimator;
import com.velvilor.organizationdd.NetworkingStuff;
import com.velvilor.organizationdd.R;
import com.velvilor.organizationdd.ViewHolders.NavigationAdapter;
import com.velvilor.organizationdd.ViewHolders.RecyclerViewRequestedaRide;
import com.velvilor.organizationdd.ViewHolders.RiderDDListAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the connection callbacks of the Google API client built in onCreate. onConnected starts
 * the location polling, and onConnectionFailed only shows a toast.
 */
public class ListofDDs extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {
    /**
     * Created afresh on each onConnected and shut down in onStop and onDestroy. After onStart
     * reconnects the client, a new pool is built instead of reusing a stopped one.
     */
    ScheduledExecutorService scheduleTaskExecutor;
    /**
     * Set true in onCreate and cleared only when validateCurrentUser receives an activated user.
     * Until then every getCurrentUser response, successful or not, starts a profile picture
     * download, and the first activated response stores the user's name under "fullName".
     */
    private boolean firstRun;
    DrawerLayout Drawer;                                  // Declaring DrawerLayout
    ActionBarDrawerToggle mDrawerToggle;
    private RecyclerView mRecyclerView;                   // Declaring RecyclerView
    RecyclerView.Adapter mAdapter;                        // Declaring Adapter For Recycler View
    /**
     * Rows of the drawer. The click handler in navigationDrawer opens the profile at position 1,
     * the shift dialog at 2 and logout at 3, and ignores position 0, so reordering these entries
     * needs matching changes there.
     */
    private String[] TITLES = {"Profile", "Start DD shift", "Log Out"};
    /**
     * Drawable ids paired by index with TITLES; both arrays go together into each
     * NavigationAdapter, so they are kept in the same order and length.
     */
    private int[] ICONS = { R.drawable.ic_account_circle_white_24dp, R.drawable.ic_directions_car_white_24dp, R.drawable.ic_exit_to_app_white_24dp};
    ScrollView scrollView;
    private String session;
    SmoothProgressBar progressBar;
    private LayoutInflater inflater;
    private Typeface typeface;
    private AlertDialog dialog;
    /**
     * Shared result holder: validateCurrentUser, getDrivers, cancelRideCall and groupInvites each
     * overwrite it with their parsed response and read it straight away in the same callback, so
     * no handler relies on a value left by another request.
     */
    private HashMap<String, Object> returnedJSON;
    /**
     * Parsed response of the makeUserDDofGroups request sent from the shift dialog.
     */
    private HashMap<String, Object> returnedJSONBecomingDD;
    /**
     * Profile picture handed to each NavigationAdapter. The runnable below fills it from the
     * cached Base64 text or from the default drawable.
     */
    private Bitmap icon;
    private HashMap<String, Object> currentUser;
    /**
     * Groups the user belongs to, replaced by getUsersGroups. It starts empty in initializeUI, so
     * until that response arrives the Start DD shift item only reports that the user has no
     * groups.
     */
    private ArrayList<HashMap<String, Object>> mapofAllGroups;
    private RotateLoading loading;
    private Intent driverIntent;
    private TextView emptyView;
    /**
     * Last location as decimal text from Double.toString. The polling task writes it on a pool
     * thread, together with longitude, and copies both to the "Location" preferences as "la" and
     * "lo".
     */
    private String latitude;
    LinearLayout linearLayout;
    private String NAME = "";
    /**
     * Set true only when the toolbar menu icon opens the drawer, and cleared by onBackPressed,
     * which uses it to choose between closing the drawer and exiting.
     */
    private boolean isDrawerOpen;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout, swipeRefreshLayoutEmpty;
    private RecyclerView recList;
    private TextView groupInvitation;
    private ArrayList<HashMap<String, Object>> listofInvites;
    private HashMap<String, Object> returnedJSON3;
    private HashMap<String, Object> returnedJSON4;
    /**
     * Holds the parsed groups response, and in validateCurrentUser the activation-code response.
     */
    private HashMap<String, Object> returnedJSON2;
    RiderDDListAdapter ddAdapter;
    private ArrayList<HashMap<String, Object>> ddrivers;
    /**
     * Kept so navigationDrawer, which runs on every resume that passes the checks, can remove the
     * previous listener before adding a new one. Without this, each resume would add one more
     * listener, and a single tap would open a screen several times.
     */
    private RecyclerTouchListener drawerTouchListener;

    /**
     * Built in onCreate with the location API only, connected in onStart and disconnected in
     * onStop.
     */
    protected GoogleApiClient mGoogleApiClient;
    private String longitude;

    // loads the stored profile image, or the default placeholder when none is stored
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reads the picture text that HttpDownload caches. A missing or empty value falls back
            // to the default holder image. Base64.decode throws on malformed text, which the catch
            // prints, leaving icon as it was. Text that decodes but is not an image makes
            // decodeByteArray return null.
            String profileImageString = getSharedPreferences("User", MODE_PRIVATE).getString("picture", null);
            try {
                if (profileImageString != null && !profileImageString.isEmpty()) {
                    byte[] encodeByte = Base64.decode(profileImageString, Base64.DEFAULT);
                    icon = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                } else {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.defaultholder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listofdrivers);
        // Thread.run executes the runnable directly on the calling main thread before the next
        // line. This way icon is already set when onResume builds the drawer.
        new Thread(runnable).run();
        progressBar = (SmoothProgressBar) findViewById(R.id.smoothBar);
        // The bar starts hidden. It is passed to RecyclerViewRequestedaRide, and the queue and
        // cancel paths hide it again.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.progressiveStop();
        firstRun = true;// used for running methods that do notneed to be run each time the the activity is loaded.
        initializeUI();// initializes all UI elements
        initializeEmptyUIViews();// for empty views no data received from the server yet
        // Only builds the client. Connecting waits for onStart, and onConnected then starts the
        // location task.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    //boolean method checks if gps is enabled
    public boolean isGpsEnabled() {
        // Checks only the GPS provider, so a device with network location alone still counts as
        // disabled and gets the dialog in onResume.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //boolean method checks if internet is on
    public boolean isInternetConnected(){
        ConnectivityManager mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi and mobile data are queried, so any other network type counts as offline
        // here. Either result can be null when the device has no such network type, hence the null
        // checks before isConnected.
        NetworkInfo wifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
    }

    // initializes the swipe refresh layout views for empty list
    private void initializeEmptyUIViews(){
        // There are two refresh containers, one around the card list and one around the
        // empty-state view. Both reload in the same way, so each listener calls serverCalls.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        emptyView = (TextView) findViewById(R.id.driverempty_view);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        swipeRefreshLayoutEmpty = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout_emptyView);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                serverCalls();
            }
        });
        // Spinner colours come from the progress_colors array resource; the empty-view container
        // below uses the same array.
        swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));
        swipeRefreshLayoutEmpty.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                serverCalls();
            }
        });
        swipeRefreshLayoutEmpty.setColorSchemeColors(getResources().getIntArray(R.array.progress_colors));

    }


    /**
     * Sends the user lookup and the queue lookup together. Volley may deliver their responses in
     * either order, and each response only updates its own views.
     */
    private void serverCalls() {
        validateCurrentUser();
        getUserQueue();
    }

    /**
     * Asks the server for the user's place in a ride queue and picks the screen from it. A "que"
     * of -1 hides the progress bar and loads the driver list. Any other value shows the requested
     * driver card with that position. For example, que 2 builds RecyclerViewRequestedaRide with
     * the driver map under "DD" and the number 2, then hides the empty-state views.
     */
    private void getUserQueue(){
        // creating the json object that will be placed into request
        JSONObject userInfo = new JSONObject();
        //creating json request
        JsonObjectRequest jsonGetAll = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/getUserQue", userInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    returnedJSON3 = NetworkingStuff.jsonToMap(response);
                    // An empty parsed map sends the same request again at once, with no delay and
                    // no count of attempts.
                    if (returnedJSON3.isEmpty()){
                        getUserQueue();
                    }
                    else if((Boolean)returnedJSON3.get("success")) {
                        // The queue number and the requested driver arrive nested under
                        // "quedictionary".
                        HashMap<String, Object> queueHash = (HashMap<String, Object>)returnedJSON3.get("quedictionary");
                        int queue = (Integer)queueHash.get("que");
                        if(queue == -1){
                            //setting the request status of the user
                            progressBar.setVisibility(View.INVISIBLE);
                            progressBar.progressiveStop();
                            getDrivers();
                        }
                        else {
                            // The spinner is stopped here because getDrivers, which stops it on
                            // the other branch, is not called on this one.
                            loading.stop();
                            /**
                             * show the requested driver and the user's place in queue
                             */
                            RecyclerViewRequestedaRide adapter = new RecyclerViewRequestedaRide(ListofDDs.this, (HashMap<String, Object>) queueHash.get("DD"), queue, progressBar);
                            // Replacing the adapter drops any driver list shown before, so the
                            // card is the only item.
                            recList.setAdapter(adapter);
                            goneVisibilities();
                        }
                    }
                    else{
                        // A false "success" only shows a toast; the spinner keeps running and the
                        // current list stays.
                        Toast.makeText(ListofDDs.this, "Error: Please make sure you have a network connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows Volley's error text as is; nothing on screen is reset.
                Toast.makeText(ListofDDs.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when the request is sent, so the token is read from the
                // "session" preferences at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("x-access-token", getSharedPreferences("session", MODE_PRIVATE).getString("id", null));
                return params;
            }
        };
        // Adding request to request queue
        ApplicationClass.getInstance().getRequestQueue().add(jsonGetAll);
    }

    /**
     * Hides every empty-state view so the card list is the only content; visible below does the
     * exact reverse.
     */
    private void goneVisibilities(){
        emptyView.setVisibility(View.GONE);
        linearLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        swipeRefreshLayoutEmpty.setVisibility(View.GONE);
    }

    private void visible(){
        emptyView.setVisibility(View.VISIBLE);
        linearLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        swipeRefreshLayoutEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the user's groups for the shift dialog. The response is only stored, and nothing on
     * screen changes until the Start DD shift item is tapped.
     */
    private void getUsersGroups() {
        // creates the json object that will be placed in the request
        JSONObject userInfo = new JSONObject();
        //creates the json request
        JsonObjectRequest jsonGetAll = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/getAllGroups", userInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    returnedJSON2 = NetworkingStuff.jsonToMap(response);
                    if ((Boolean) returnedJSON2.get("success")) {
                        // On failure or error, mapofAllGroups keeps its previous value.
                        mapofAllGroups = (ArrayList<HashMap<String, Object>>)returnedJSON2.get("groups");
                    } else {
                        Toast.makeText(ListofDDs.this, "Error: Please make sure you have a network connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ListofDDs.this, error.toString(), Toast.LENGTH_LONG).show();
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
        // Adding request to request queue
        ApplicationClass.getInstance().getRequestQueue().add(jsonGetAll);
    }

    // makes sure that a session is available
    private void checkForSessionKey() {
        // The id stored under "session" is the token every request sends as x-access-token.
        // Without one, the user is sent to Login and this activity is finished.
        session = getSharedPreferences("session", Context.MODE_PRIVATE).getString("id", null);
        if (session == null) {
            Intent intent = new Intent(this, Login.class);
            Toast.makeText(this, "Please login", Toast.LENGTH_LONG).show();
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Runs once from onCreate, before any request is sent, because the response handlers use
     * recList, loading and groupInvitation set here.
     */
    private void initializeUI() {
        loading = (RotateLoading) findViewById(R.id.rotateloading);
        mapofAllGroups = new ArrayList<>();
        returnedJSON = new HashMap<>();
        groupInvitation = (TextView) findViewById(R.id.groupInvitation);
        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setLayoutManager(new LinearLayoutManager(this));
        recList.setItemAnimator(new CustomItemAnimator());
        inflater = getLayoutInflater();
        // typeface is kept for the title of the shift dialog; the light face is used only for the
        // invite banner.
        typeface = Typeface.createFromAsset(getAssets(), "Roboto-Black.ttf");
        Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        groupInvitation.setTypeface(typefaceLight);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
    }

    private void connectGoogleAPIClient() {
        // Called from onStart; a successful connection leads to onConnected and the polling task.
        mGoogleApiClient.connect();
    }

    // loads the current user; unactivated users are sent to phone number validation, DDs to the driver console
    private void validateCurrentUser() {
        //creates the json object that will be placed in the request
        JSONObject jsonObject = new JSONObject();
        //creeates the json request to the server
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/getCurrentUser", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Any response, even a failed one, starts the picture download while firstRun is
                // still true.
                if(firstRun) {
                    downloadProfileImage();
                }
                try {
                    returnedJSON = NetworkingStuff.jsonToMap(response);
                    // On success the outcome depends on "useractivated". False fetches the
                    // activation code and moves to phone validation with the returned number. True
                    // loads the user. A missing key does nothing further, and the refresh spinners
                    // keep running.
                    if ((Boolean) returnedJSON.get("success")) {
                        // checks to see if the user has registered
                        if(returnedJSON.get("useractivated")!=null) {
                            boolean hasRegistered = (Boolean) returnedJSON.get("useractivated");
                            if(!hasRegistered){
                                // An empty body; the server identifies the user from the token
                                // header alone.
                                JSONObject change = new JSONObject();
                                //creeates the json request to the server
                                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/getActivationCode", change, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try{
                                            returnedJSON2 = NetworkingStuff.jsonToMap(response);

                                            Intent intent = new Intent(ListofDDs.this, ValidatePhoneNumber.class);
                                            intent.putExtra("phoneNum", (String)returnedJSON2.get("phoneNumber"));
                                            ListofDDs.this.startActivity(intent);
                                            // Finishing means back from the validation screen does
                                            // not return here.
                                            ListofDDs.this.finish();
                                        } catch (JSONException j){
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(ListofDDs.this, error.toString(), Toast.LENGTH_LONG).show();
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
                                // Adding request to request queue
                                ApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);
                            }
                            else {
                                // The name is cached in the "Login" preferences only on the first
                                // activated response. navigationDrawer reads it from there on
                                // later resumes, before the server answers.
                                currentUser = (HashMap<String, Object>) returnedJSON.get("user");
                                if (firstRun) {
                                    SharedPreferences sharedPreferences = getSharedPreferences("Login", MODE_PRIVATE);
                                    sharedPreferences.edit().putString("fullName", (String) currentUser.get("name")).apply();
                                    firstRun = false;
                                }
                                // Both containers are cleared because either one may have started
                                // the refresh that led here.
                                swipeRefreshLayoutEmpty.setRefreshing(false);// set refresh to false
                                swipeRefreshLayout.setRefreshing(false);// set refresh to false
                                // A user already on duty as a DD is moved to DriverConsole with
                                // StartofShift "no", the same extra used when a shift starts from
                                // the drawer.
                                if ((Boolean) currentUser.get("isDD")) {
                                    driverIntent = new Intent(ListofDDs.this, DriverConsole.class);
                                    driverIntent.putExtra("StartofShift", "no");
                                    startActivity(driverIntent);
                                    ListofDDs.this.finish();
                                }
                                // Replaces the drawer adapter that navigationDrawer made from the
                                // cached name with one using the server's name. mRecyclerView is
                                // already set by then, because onResume calls navigationDrawer
                                // right after sending this request.
                                NAME = (String) currentUser.get("name");
                                mAdapter = new NavigationAdapter(TITLES, ICONS, NAME, icon);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                        }
                    } else {
                        // When "success" is false, an explicit false for "useractivated" sends the
                        // user to phone validation with the stored login username as the number.
                        // This activity is not finished on this path.
                        Boolean activated = (Boolean)returnedJSON.get("useractivated");
                        if((activated != null) && (!activated)){
                            Intent intent = new Intent(ListofDDs.this, ValidatePhoneNumber.class);
                            intent.putExtra("phoneNum", getSharedPreferences("Login", MODE_PRIVATE).getString("username", ""));
                            startActivity(intent);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing both spinners lets pull-to-refresh be used again after a failed
                // request.
                swipeRefreshLayoutEmpty.setRefreshing(false);
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(ListofDDs.this, error.toString(), Toast.LENGTH_LONG).show();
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
        // Adding request to request queue
        ApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    // downloads the corresponding user picture
    private void downloadProfileImage() {
        // Only users flagged with "hasProfilePic" in the "User" preferences trigger a download.
        // The result goes back into those preferences rather than onto the screen, and the next
        // onCreate picks it up through the runnable.
        boolean databaseRequest = getSharedPreferences("User", MODE_PRIVATE).getBoolean("hasProfilePic", false);
        if (databaseRequest) {
            new HttpDownload(ListofDDs.this).execute();
        }
    }

    /**
     * Loads the designated drivers and shows them through RiderDDListAdapter, which also receives
     * this activity.
     */
    private void getDrivers() {
        // creates the json object that will be placed in the request
        JSONObject driverRequest = new JSONObject();
        // request that gets all the drivers
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/getDesignatedDrivers", driverRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    returnedJSON = NetworkingStuff.jsonToMap(response);
                    if ((Boolean) returnedJSON.get("success")) {
                        ddrivers = (ArrayList<HashMap<String, Object>>) returnedJSON.get("users");
                        // An empty list still replaces the adapter, which clears any earlier queue
                        // card, and it shows the empty-state views as well. For example, zero
                        // drivers gives an empty list with the empty text visible, and three
                        // drivers give three cards with the empty views gone.
                        if(ddrivers.size() == 0){
                            visible();
                            ddAdapter = new RiderDDListAdapter(ListofDDs.this, ddrivers, ListofDDs.this);
                            recList.setAdapter(ddAdapter);
                        } else{
                            ddAdapter = new RiderDDListAdapter(ListofDDs.this, ddrivers, ListofDDs.this);
                            recList.setAdapter(ddAdapter);
                            goneVisibilities();
                        }
                        // All three spinners are stopped only on a successful response. On a false
                        // "success" or a network error they keep running until another request
                        // stops them.
                        loading.stop();
                        swipeRefreshLayoutEmpty.setRefreshing(false);// set refresh to false
                        swipeRefreshLayout.setRefreshing(false);// set refresh to false
                    } else {
                        Toast.makeText(ListofDDs.this, "Error: Please make sure you have a network connection", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ListofDDs.this, error.toString(), Toast.LENGTH_LONG).show();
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
        // Adding request to request queue
        ApplicationClass.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    // stores the user's last known location every 20 seconds
    @Override
    public void onConnected(Bundle bundle) {
        // Five pool threads serve one repeating task. It runs at once and then every 20 seconds,
        // off the main thread, until onStop or onDestroy shuts the pool down.
        scheduleTaskExecutor= Executors.newScheduledThreadPool(5);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // getLastLocation returns only a cached fix and may give null. The two calls below
                // repeat the same query before this round gives up.
                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (mLastLocation != null){
                    latitude = Double.toString(mLastLocation.getLatitude());
                    longitude = Double.toString(mLastLocation.getLongitude());
                    // apply writes asynchronously. The keys "la" and "lo" hold the coordinates as
                    // text, in the form Double.toString produces, such as "40.7128".
                    getSharedPreferences("Location", MODE_PRIVATE).edit().putString("la", latitude).putString("lo", longitude).apply();
                }else{
                    Location LastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (LastLocation != null) {
                        latitude = Double.toString(LastLocation.getLatitude());
                        longitude = Double.toString(LastLocation.getLongitude());
                        getSharedPreferences("Location", MODE_PRIVATE).edit().putString("la", latitude).putString("lo", longitude).apply();

                    }
                    else {
                        Location LastLocation3rd = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (LastLocation3rd != null) {
                            latitude = Double.toString(LastLocation3rd.getLatitude());
                            longitude = Double.toString(LastLocation3rd.getLongitude());
                            getSharedPreferences("Location", MODE_PRIVATE).edit().putString("la", latitude).putString("lo", longitude).apply();

                        }
                        else if (!getIntent().getBooleanExtra("noLocation", false)){
                            // no location yet: restart this activity once, then wait for the next try
                            Intent i = new Intent();
                            i.setClass(getApplicationContext(),ListofDDs.class);
                            // With CLEAR_TOP and no single-top flag, the running instance is
                            // finished and recreated from this intent. The new one sees
                            // "noLocation" as true and does not relaunch again; without that
                            // extra, every empty round would restart the screen.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  );
                            i.putExtra("noLocation", true);
                            startActivity(i);
                        }
                    }

                }


            }
        }, 0, 20, TimeUnit.SECONDS);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only a toast; the location task is not started because onConnected never runs.
        Toast.makeText(this, "No Network Connection", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStop() {
        // Pairs with onStart: the reconnect there leads onConnected to build a new pool. shutdown
        // lets a round already running finish but cancels the later periodic runs.
        super.onStop();
        if (scheduleTaskExecutor != null) {
            // The null check covers a stop before the client ever connected, when no pool exists
            // yet.
            scheduleTaskExecutor.shutdown();

        }
        mGoogleApiClient.disconnect();
    }
    @Override
    protected void onDestroy() {
        // A second shutdown after onStop has no further effect.
        super.onDestroy();
        if (scheduleTaskExecutor != null) {
            scheduleTaskExecutor.shutdown();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectGoogleAPIClient();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onStart and again on each return, including coming back from the settings
        // screens opened below, so the checks repeat until both network and GPS are on. Network is
        // checked first, so with both off only the network dialog appears.
        if(!isInternetConnected()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Error: no network connection")
                    .setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ListofDDs.this.finish();
                            // Cancel finishes the activity and then ends the whole process.
                            System.exit(0);
                        }
                    });
            dialog.create();
            dialog.show();

        } else if(!isGpsEnabled()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Please enable location services")
                    .setPositiveButton("Turn on", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                            startActivity(myIntent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ListofDDs.this.finish();
                            System.exit(0);
                        }
                    });
            dialog.create();
            dialog.show();
        }
        else {
            // The spinner starts before the requests whose success paths stop it. navigationDrawer
            // runs last but before any response, since responses arrive later on the main thread,
            // so the drawer RecyclerView exists when validateCurrentUser sets its adapter.
            loading.start();
            getUsersGroups();
            checkForSessionKey();// makes sure session is running
            serverCalls();// initialize the serverCalls
            groupInvites();// get current invites
            navigationDrawer();// create navigation drawer from adapter
        }
    }

@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity__listof_drivers, menu);
        return true;
    }

    /**
     * Cancel ride if i made a request
     * @param view
     */
    public void cancelRide(View view) {
        // Public with a View argument so it can be bound as a click handler. The cancel request is
        // sent only after the user confirms with Yes.
        AlertDialog.Builder message = new AlertDialog.Builder(this);
        message.setMessage("Are you sure you would like to cancel your ride?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        progressBar.setVisibility(View.INVISIBLE);
                        progressBar.progressiveStop();
                        // The bar is hidden before the request goes out, whatever its result.
                        cancelRideCall();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        message.create();
        message.show();
    }

    /**
     * Asks the server to cancel the user's queued request. On success it reruns serverCalls, so
     * the screen is rebuilt from the new queue state. Unlike most requests here, a missing session
     * token is sent as an empty string rather than null.
     */
    private void cancelRideCall(){
        // creates the json object that will be placed in the request
        JSONObject userInfo = new JSONObject();
        //creates the json request
        JsonObjectRequest jsonCancelRide = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/userCancelRide", userInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    returnedJSON = NetworkingStuff.jsonToMap(response);
                    if ((Boolean) returnedJSON.get("success")) {
                        Toast.makeText(ListofDDs.this, "Request sucessfully canceled.", Toast.LENGTH_SHORT).show();
                        serverCalls();
                    } else {
                        Toast.makeText(ListofDDs.this, "Error: Make sure you have a network connection and try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ListofDDs.this, "Error: Make sure you have a network connection and try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("x-access-token", getSharedPreferences("session", MODE_PRIVATE).getString("id", ""));
                return params;
            }
        };
        // Adding request to request queue
        ApplicationClass.getInstance().getRequestQueue().add(jsonCancelRide);
    }

    // method that gets the users group invites from the server and alters app to show the amount of invites
    private void groupInvites() {
        // creates the json object that will be placed in the request
        JSONObject userInvites = new JSONObject();
        //creates the json request
        JsonObjectRequest jsonGroupInvites = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/getUserGroupInvites", userInvites, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    returnedJSON = NetworkingStuff.jsonToMap(response);
                    if ((Boolean) returnedJSON.get("success")) {
                        listofInvites = (ArrayList<HashMap<String, Object>>) returnedJSON.get("usergroupinvites");
                        // Example: one invite shows "You have 1 group invite", and three show "You
                        // have 3 group invites". With zero, the banner's visibility and text are
                        // left as they were.
                        if (listofInvites.size() > 0) {
                            groupInvitation.setVisibility(View.VISIBLE);
                            if (listofInvites.size() == 1) {
                                groupInvitation.setText("You have " + listofInvites.size() + " group invite");
                            } else {
                                groupInvitation.setText("You have " + listofInvites.size() + " group invites");
                            }
                            // The listener reads the field when tapped, so it opens InviteList
                            // with the list from the latest response.
                            groupInvitation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ListofDDs.this, InviteList.class);
                                    // The whole list goes to InviteList under the "groups" extra.
                                    intent.putExtra("groups", listofInvites);
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        Toast.makeText(ListofDDs.this, "Error: Make sure you have a network connection and try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ListofDDs.this, "Error: Make sure you have a network connection and try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("x-access-token", getSharedPreferences("session", MODE_PRIVATE).getString("id", ""));
                return params;
            }
        };
        // Adding request to request queue
        ApplicationClass.getInstance().getRequestQueue().add(jsonGroupInvites);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The groups menu item opens ListofGroups and leaves this activity running beneath it.
        if (id == R.id.action_groups) {
            Intent intent = new Intent(this, ListofGroups.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // The flag comes only from the toolbar icon, so this branch closes the drawer only when it
        // was opened that way.
        if (isDrawerOpen) {
            Drawer.closeDrawers();
            isDrawerOpen = false;
        } else {
            // Ends the process instead of finishing the activity, so back from this screen leaves
            // the app entirely.
            System.exit(0);
        }
    }

    /**
     * Fetches the profile picture on a background thread and caches it as Base64 in the "User"
     * preferences. onPostExecute is empty, so the picture is not shown by this instance; the
     * runnable reads the cache on a later onCreate.
     */
    class HttpDownload extends AsyncTask<Void, Integer, Bitmap> {

        private Context context;
        private DefaultHttpClient client;

        public HttpDownload(Context mcontext) {
            this.context = mcontext;
        }

        @Override
        protected void onPreExecute() {
            // A fresh HTTP/1.1 client for each task, built on the main thread in onPreExecute and
            // shut down at the end of doInBackground.
            HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            client = new DefaultHttpClient(params);
        }

        @Override
        protected Bitmap doInBackground(Void... args) {
            Bitmap bitmap = null;
            try {
                //get a http post request to the image portal on the server
                HttpPost post = new HttpPost(NetworkingStuff.SERVER + "/userapi/downloadImage");

                //Create a request entity
                MultipartEntity entity = new MultipartEntity();
                // The multipart entity is empty; the server identifies whose picture to return
                // from the token header alone.
                post.setEntity(entity);
                //set the toke and grab the session token
                post.setHeader("x-access-token", context.getSharedPreferences("session", Context.MODE_PRIVATE).getString("id", null));
                HttpResponse response = client.execute(post);
                //check for a successful response
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    byte[] bytes = EntityUtils.toByteArray(response.getEntity());
                    // decodeByteArray returns null for bytes that are not an image, and the cache
                    // is then left untouched.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 100 is ignored. The Base64 text
                        // goes under "picture", the key the runnable reads.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        context.getSharedPreferences("User", MODE_PRIVATE).edit().putString("picture", Base64.encodeToString(byteArray, Base64.DEFAULT)).apply();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException x) {
                x.printStackTrace();
            }
            // Reached after success and after the caught protocol and IO errors alike, so the
            // connection manager is released on those paths.
            client.getConnectionManager().shutdown();
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }
    }

    /**
     * Callbacks that RecyclerTouchListener fires with the touched row view and its adapter
     * position.
     */
    public interface ClickListener {

        //Click event for single tap

        void onClick(View view, int position);

        //Click event for long press

        void onLongClick(View view, int position);
    }

    /**
     * Turns raw touches on a RecyclerView into tap and long-press callbacks by feeding events to a
     * GestureDetector and finding the row under the touch point.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;

        private ClickListener clickListener;



        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override

                public boolean onSingleTapUp(MotionEvent e) {

                    // Returning true marks the finger-up of a single tap.
                    // gestureDetector.onTouchEvent then returns true in onInterceptTouchEvent,
                    // which fires onClick there.
                    return true;

                }



                @Override

                public void onLongPress(MotionEvent e) {

                    // Finds the row under the press point; a press on empty space, or with no
                    // listener, does nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    if (child != null && clickListener != null) {

                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));

                    }

                }

            });

        }



        @Override

        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {



            // Because of the short-circuit order, the detector sees an event only when a row lies
            // under it and a listener exists, and only a completed tap over that row fires
            // onClick.
            View child = rv.findChildViewUnder(e.getX(), e.getY());

            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {

                clickListener.onClick(child, rv.getChildPosition(child));

            }

            // Returning false means this listener never claims the gesture, so the rows themselves
            // still get every touch event.
            return false;

        }



        /**
         * Left empty: RecyclerView calls this only after onInterceptTouchEvent returns true, which
         * it never does here.
         */
        @Override

        public void onTouchEvent(RecyclerView rv, MotionEvent e) {



        }



        @Override

        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {



        }

    }

    /**
     * Builds the drawer list and the toolbar control that opens it. It runs on every resume that
     * passes the network and GPS checks, so all of it is repeated each time. The name comes from
     * the cached "Login" preference, which is empty until an activated user has been loaded once,
     * and validateCurrentUser later swaps in an adapter with the server's name.
     */
    protected void navigationDrawer() {
        NAME = getSharedPreferences("Login", MODE_PRIVATE).getString("fullName", "");
        mAdapter = new NavigationAdapter(TITLES, ICONS, NAME, icon);

        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView); // Assigning the RecyclerView Object to the xml View

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));                 // Creating a layout Manager

        mRecyclerView.setHasFixedSize(true);                            // Letting the system know that the list objects are of fixed size

        mRecyclerView.setAdapter(mAdapter);                              // Setting the adapter to RecyclerView

        // Removing the previous listener first keeps only one active; on the first call
        // drawerTouchListener is still null.
        mRecyclerView.removeOnItemTouchListener(drawerTouchListener);
        mRecyclerView.addOnItemTouchListener(drawerTouchListener = new RecyclerTouchListener(this, mRecyclerView, new ListofDDs.ClickListener() {

            @Override

            public void onClick(View view, int position) {
                // Position 0 matches no branch, so tapping it does nothing.
                if (position == 1) {
                    Intent intent = new Intent(ListofDDs.this, UserProfile.class);
                    startActivity(intent);
                } else if (position == 2) {
                    // Checked against the groups loaded by getUsersGroups. An empty list,
                    // including before that response arrives, only shows a toast.
                    if (mapofAllGroups.size() == 0) {
                        Toast.makeText(ListofDDs.this, "You have no groups", Toast.LENGTH_SHORT).show();
                    } else {
                        View dialogView = inflater.inflate(R.layout.dialog_start_shift, null);
                        ListView list = (ListView) dialogView.findViewById(R.id.groupNames);
                        TextView title = (TextView) dialogView.findViewById(R.id.title);
                        title.setTypeface(typeface);
                        // The adapter lists every group and tracks which ones the user selects,
                        // read back through getSelectedObjects when Start is pressed.
                        final ListViewAdapter_GroupsDialog adapterGroups = new ListViewAdapter_GroupsDialog(ListofDDs.this, mapofAllGroups);
                        list.setAdapter(adapterGroups);
                        dialog = new AlertDialog.Builder(ListofDDs.this).setPositiveButton("Start", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing Start with no selection only shows a toast; as a
                                // standard AlertDialog button, it still closes the dialog.
                                if(adapterGroups.getSelectedObjects().isEmpty()){
                                    Toast.makeText(ListofDDs.this, "Please select a group", Toast.LENGTH_SHORT).show();
                                } else {
                                    //the selected group ids that will be sent to the server
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // The selected objects become the "group_ids" array of the
                                        // request body; for example, two selected groups give a
                                        // two-element array.
                                        JSONArray jsList = new JSONArray(adapterGroups.getSelectedObjects());
                                        jsonObject.put("group_ids", jsList);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    //create the json request that makes the user a DD of the selected groups
                                    JsonObjectRequest jsonRequestRide = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/makeUserDDofGroups", jsonObject, new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            try {
                                                returnedJSONBecomingDD = NetworkingStuff.jsonToMap(response);
                                                // On success the user becomes a DD of those groups
                                                // and moves to DriverConsole with StartofShift "no",
                                                // and this activity is finished.
                                                if ((Boolean) returnedJSONBecomingDD.get("success")) {
                                                    Intent intent = new Intent(ListofDDs.this, DriverConsole.class);
                                                    intent.putExtra("StartofShift", "no");
                                                    startActivity(intent);
                                                    ListofDDs.this.finish();
                                                } else {
                                                    Toast.makeText(ListofDDs.this, "Error: Please make sure you have a network connection", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Toast.makeText(ListofDDs.this, error.toString(), Toast.LENGTH_LONG).show();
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
                                    // Adding request to request queue
                                    ApplicationClass.getInstance().getRequestQueue().add(jsonRequestRide);
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setView(dialogView).create();
                        // Here dialog is the activity field built just above, not the parameter of
                        // the button callbacks with the same name.
                        ListofDDs.this.dialog.show();
                    }
                } else if (position == 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ListofDDs.this);

                    builder.setMessage("Are you sure you want to log out?");

                    builder.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // Writing null as the session id makes the next checkForSessionKey
                            // send the user to Login. CLEAR_TOP removes the activities above
                            // LaunchActivity when it is already in the task.
                            getSharedPreferences("session", MODE_PRIVATE).edit().putString("id", null).apply();
                            Intent intent = new Intent(ListofDDs.this, LaunchActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            ListofDDs.this.finish();
                        }
                    }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }

            }



            @Override

            public void onLongClick(View view, int position) {



            }



        }));

        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);        // Drawer object Assigned to the view



        // Both overrides only call super and add no behaviour of their own.
        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override

            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

            }



            @Override

            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);

            }

        };

        // With the toggle's indicator off, the custom menu icon is shown instead. Its click
        // handler opens the drawer and sets isDrawerOpen for onBackPressed.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawer.openDrawer(Gravity.START);
                isDrawerOpen = true;
            }
        });


    }

}
