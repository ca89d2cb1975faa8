/*
 * A base class for Robolectric tests that run the app against a StandInServer on a local port. The
 * static block starts the server and points the system property read by NetworkingStuff.SERVER at
 * it. It also copies each println line into OUT, so codeFor can read the activation codes the
 * server prints. The helpers set up users, groups, shifts and rides by posting straight to the
 * server. signIn, start, next, tap and waitFor then drive the app as a user would. After each
 * test, tearDownApp stops the polling executors, drops queued requests and destroys every activity
 * started through start.
 */
package com.velvilor.organizationdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velvilor.organizationdd.Activities.DriverView;
import com.velvilor.organizationdd.Fragments.PickupListFragment;
import com.velvilor.organizationdd.Fragments.RequestsFragment;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Runs the app under Robolectric against the server stand-in, as its users do. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Every line printed with println(String), from any thread, in order; access goes through its
     * own lock because server threads and the test thread both use it.
     */
    static final List<String> OUT = new ArrayList<>();
    /**
     * Not final, because DriverTest assigns a restarted server here.
     */
    static StandInServer server;
    private static int users;

    static {
        try {
            // Port 0 lets the system choose a free port, and server.port() reports the one chosen.
            server = StandInServer.start(0);
            // SERVER is computed only once, when NetworkingStuff is loaded, so this property has
            // to be set before any test touches that class.
            System.setProperty("organizationdd.server", "http://127.0.0.1:" + server.port());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The wrapper flushes on each line and overrides only println(String), so other print
        // calls are not recorded.
        System.setOut(new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                synchronized (OUT) {
                    OUT.add(line);
                }
                super.println(line);
            }
        });
    }

    static class User {
        String name, phone, token, id;
    }

    /**
     * The controllers created through start in the current test, kept so teardown can end them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    Application app;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // These permissions are granted ahead of time, so the app's permission checks pass without
        // showing a request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(40.5);
        location.setLongitude(-74.25);
        // A fixed last-known GPS fix at 40.5, -74.25, the same coordinates requestRide sends.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @After
    public void tearDownApp() throws InterruptedException {
        for (ExecutorService poller : new ExecutorService[]{PickupListFragment.scheduleTaskExecutor,
                RequestsFragment.scheduleTaskExecutor, DriverView.scheduleTaskExecutor}) {
            // Each executor is a static field and stays null when its screen never ran in the
            // test.
            if (poller != null) {
                poller.shutdownNow();
                // Waits up to 5 seconds so no poll is still running when the next test begins.
                poller.awaitTermination(5, TimeUnit.SECONDS);
            }
        }
        // answers still on their way must not reach the next test's screens
        ApplicationClass.getInstance().getRequestQueue().cancelAll(request -> true);
        ApplicationClass.getInstance().getRequestQueue().stop();
        for (ActivityController<?> controller : started) {
            try {
                // Ends in lifecycle order; an activity the app has already finished can throw
                // here, and that is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app
            }
        }
    }

    // ---- the server, driven directly to set the scene ----

    static JSONObject json(Object... keysAndValues) throws Exception {
        // Reads the arguments as key/value pairs; json("a", 1, "b", 2) gives {"a":1,"b":2}.
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /**
     * Posts the body to the server as JSON, adding the token header only when a user is given. For
     * an error status, getInputStream throws an IOException, so a refused call fails the test.
     */
    static JSONObject call(String path, User user, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(NetworkingStuff.SERVER + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (user != null) {
            connection.setRequestProperty("x-access-token", user.token);
        }
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The last activation code the server texted to this number. */
    static String codeFor(String phone) {
        synchronized (OUT) {
            // Scans from the newest line backwards, so a code sent later replaces an earlier one.
            for (int i = OUT.size() - 1; i >= 0; i--) {
                if (OUT.get(i).startsWith("SMS to " + phone + ": ")) {
                    // Returns the rest of the line after the "SMS to <phone>: " prefix.
                    return OUT.get(i).substring(("SMS to " + phone + ": ").length());
                }
            }
        }
        throw new AssertionError("no code texted to " + phone);
    }

    static synchronized String newPhone() {
        // The pre-increment runs before the addition, so the first call gives "55501" + 10001 =
        // "5550110001", and each call after that gives a different number.
        return "55501" + (10000 + ++users);
    }

    static User newUser(String name, boolean activated) throws Exception {
        User user = new User();
        user.name = name;
        user.phone = newPhone();
        // The phone number is also the username, and the password is always "secret".
        call("/registeruser/newuser", null, json("username", user.phone, "phoneNumber", user.phone, "password", "secret", "name", name));
        // Authentication comes before activation, because activateUser needs the token in its
        // header.
        user.token = call("/userapi/authenticate", null, json("username", user.phone, "password", "secret")).getString("token");
        if (activated) {
            call("/userapi/activateUser", user, json("activationCode", codeFor(user.phone)));
        }
        // The id is read last, so it belongs to the account in its final state.
        user.id = call("/userapi/getCurrentUser", user, json()).getJSONObject("user").getString("_id");
        return user;
    }

    /** A group made by the admin whose members have accepted its invite; answers its id. */
    static String newGroup(User admin, String title, User... members) throws Exception {
        call("/userapi/createNewgroup", admin, json("title", title, "iconId", 3));
        List<String> phones = new ArrayList<>();
        for (User member : members) {
            phones.add(member.phone);
        }
        // With no members, the invite call is skipped.
        if (!phones.isEmpty()) {
            call("/userapi/sendGroupInvites", admin, json("phoneNumbers", new org.json.JSONArray(phones)));
        }
        for (User member : members) {
            // Accepts the first invite listed for the member, which is the only one for a user
            // just made by newUser.
            String id = call("/userapi/getUserGroupInvites", member, json()).getJSONArray("usergroupinvites").getJSONObject(0).getString("_id");
            call("/userapi/acceptUserGroupInvite", member, json("group_id", id));
        }
        org.json.JSONArray groups = call("/userapi/getAllGroups", admin, json()).getJSONArray("groups");
        // Takes the last group in the admin's list as the one just created.
        return groups.getJSONObject(groups.length() - 1).getString("_id");
    }

    static void startShift(User dd, String groupId) throws Exception {
        call("/userapi/makeUserDDofGroups", dd, json("group_ids", new org.json.JSONArray().put(groupId)));
    }

    static void requestRide(User rider, User dd, int people) throws Exception {
        // Sends the same coordinates as the device's GPS fix, and "1 Main St" is the address the
        // app's rows show.
        call("/userapi/userRequestRide", rider, json("dd_id", dd.id, "numPeople", people, "latitude", 40.5, "longitude", -74.25, "fromAddress", "1 Main St"));
    }

    // ---- the app ----

    void signIn(User user) {
        // Writes the token and name under the preference names and keys the app reads:
        // "session"/"id" for the request header and "Login"/"fullName" for the shown name.
        app.getSharedPreferences("session", 0).edit().putString("id", user.token).apply();
        app.getSharedPreferences("Login", 0).edit().putString("fullName", user.name).putString("username", user.phone).apply();
    }

    <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup takes the activity through create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The user leaves the screen and comes back to it. */
    void reopen(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                // A pause followed by a resume is how a return to the screen appears in the
                // lifecycle; only activities opened through start can match.
                controller.pause().resume();
            }
        }
    }

    <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(app, activity));
    }

    /** Waits for the next screen the app starts, checks it is the expected one and opens it. */
    <T extends Activity> T next(Class<T> activity) throws Exception {
        Intent intent = nextIntent();
        // The check compares class names, so the wrong screen fails here before it is opened.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return start(activity, intent);
    }

    Intent nextIntent() throws Exception {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took, because
        // getNextStartedActivity removes it from the list.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static void waitFor(BooleanSupplier condition) {
        waitFor(condition, true);
    }

    /** Waits for the condition, running what was posted to the main thread meanwhile only when told to. */
    static void waitFor(BooleanSupplier condition, boolean runMainThread) {
        // Gives the condition 15 seconds, checking it every 10 milliseconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (runMainThread) {
                // Idling runs the work posted to the main thread, including Volley answers; when
                // this is false, answers wait and stay counted by inFlight.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** How many of the app's requests are sent and not yet answered on the main thread. */
    static int inFlight() {
        int[] count = {0};
        // The filter counts each queued request and returns false, so nothing is actually
        // cancelled.
        ApplicationClass.getInstance().getRequestQueue().cancelAll(request -> {
            count[0]++;
            return false;
        });
        return count[0];
    }

    static void waitForToast(String text) {
        // Only the most recent toast is compared.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a row of a list that reacts to touches, as a finger does. */
    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        // The centre of the row, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down event and an up event 50 ms apart at the same point reach the list's touch
        // handling as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void confirmDialog() {
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picture a user's phone gets from the server, or null when it has none. */
    static byte[] picture(User caller, String userId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(NetworkingStuff.SERVER + "/userapi/downloadImage").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("x-access-token", caller.token);
        connection.setRequestProperty("user_id", userId);
        // Any status other than 200 gives null.
        return connection.getResponseCode() == 200 ? connection.getInputStream().readAllBytes() : null;
    }

    /** The row at that position of a list the app has laid out. */
    static View row(RecyclerView list, int position) {
        // Waits because the list may not have laid out that row yet.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
