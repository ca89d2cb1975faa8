/*
 * Robolectric tests of the rider side of ListofDDs and the screens it leads to: DDs on shift, ride
 * requests and place in line, profile pictures, missing location and the drawer. Most tests first
 * call riderWithADDOnShift, which puts dd on shift in a group shared with rider and signs rider
 * in. ListofDDs swaps its card list's adapter: RiderDDListAdapter for the DDs,
 * RecyclerViewRequestedaRide once the rider has a ride. Tests therefore wait through cards() for
 * the expected adapter class before reading rows. Results are checked on screen and against the
 * server with call().
 */
package com.velvilor.organizationdd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.velvilor.organizationdd.Activities.DriverConsole;
import com.velvilor.organizationdd.Activities.LaunchActivity;
import com.velvilor.organizationdd.Activities.ListofDDs;
import com.velvilor.organizationdd.Activities.Login;
import com.velvilor.organizationdd.Activities.RideHasBeenRequested;
import com.velvilor.organizationdd.Activities.UserProfile;
import com.velvilor.organizationdd.Activities.ValidatePhoneNumber;
import com.velvilor.organizationdd.ViewHolders.RecyclerViewRequestedaRide;
import com.velvilor.organizationdd.ViewHolders.RiderDDListAdapter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RiderTest extends AppTestBase {

    private User rider, dd;

    /**
     * The shift starts before rider signs in, so the first ListofDDs a test starts already sees dd
     * on shift.
     */
    private void riderWithADDOnShift() throws Exception {
        rider = newUser("Ann Lee", true);
        dd = newUser("Bob Ray", true);
        startShift(dd, newGroup(dd, "Team", rider));
        signIn(rider);
    }

    /**
     * Returns the card list once its adapter is of the given class. Callers use it both to fetch
     * the list and to wait for a switch, such as the return to RiderDDListAdapter after a
     * cancelled ride.
     */
    private static RecyclerView cards(ListofDDs list, Class<?> adapter) {
        RecyclerView cards = list.findViewById(R.id.cardList);
        waitFor(() -> adapter.isInstance(cards.getAdapter()));
        return cards;
    }

    @Test
    public void listsTheDDsOnShiftInTheUsersGroups() throws Exception {
        riderWithADDOnShift();
        ListofDDs list = start(ListofDDs.class);
        View card = row(cards(list, RiderDDListAdapter.class), 0);
        assertEquals("Bob Ray", text(card, R.id.driver_pickup_name));
        // No ride has been requested yet, so the card's count reads 0.
        assertEquals("0 on list", text(card, R.id.list));
        assertEquals(View.GONE, list.findViewById(R.id.driverempty_view).getVisibility());

        RecyclerView drawer = list.findViewById(R.id.RecyclerView);
        // The drawer has four rows: the user's name at 0, the profile at 1, the shift toggle at 2
        // and logout at 3. The last test in this class exercises rows 1 and 3.
        assertEquals(4, drawer.getAdapter().getItemCount());
        waitFor(() -> "Ann Lee".equals(text(row(drawer, 0), R.id.personsname)));
        assertEquals("Start DD shift", text(row(drawer, 2), R.id.rowText));
        // The location fix is stored as text in the Location preferences. -74.25 is also the
        // longitude requestsARideFromTheStoredLocation later finds in the ride request.
        waitFor(() -> "-74.25".equals(app.getSharedPreferences("Location", 0).getString("lo", null)));
    }

    @Test
    public void showsTheEmptyViewWhenNoDDIsOnShift() throws Exception {
        signIn(newUser("Ann Lee", true));
        ListofDDs list = start(ListofDDs.class);
        // Waits for the DD adapter even though no DD is on shift, then expects the empty view.
        cards(list, RiderDDListAdapter.class);
        assertEquals(View.VISIBLE, list.findViewById(R.id.driverempty_view).getVisibility());
    }

    @Test
    public void sendsDDsToTheirConsoleAndUnactivatedUsersToValidation() throws Exception {
        riderWithADDOnShift();
        // A signed-in DD who is on shift is sent straight to DriverConsole.
        signIn(dd);
        start(ListofDDs.class);
        next(DriverConsole.class);

        // A user created with false is not activated. Such a user goes to ValidatePhoneNumber,
        // whose text ends with their number.
        User newcomer = newUser("Cy Moe", false);
        signIn(newcomer);
        start(ListofDDs.class);
        ValidatePhoneNumber validate = next(ValidatePhoneNumber.class);
        assertTrue(text(validate, R.id.phoneNumber).endsWith(newcomer.phone));
    }

    @Test
    public void requestsARideFromTheStoredLocation() throws Exception {
        riderWithADDOnShift();
        ListofDDs list = start(ListofDDs.class);
        // The call button is pressed only once "la" exists. The request's coordinates come from
        // the stored fix, not from the typed address.
        waitFor(() -> app.getSharedPreferences("Location", 0).getString("la", null) != null);
        row(cards(list, RiderDDListAdapter.class), 0).findViewById(R.id.callButton).performClick();
        RideHasBeenRequested request = next(RideHasBeenRequested.class);
        assertEquals("Bob Ray", text(request, R.id.personsname));

        // An empty count is refused with a toast. The typed address does not change the outcome:
        // the server later holds 40.5 and -74.25 from the stored fix.
        request.findViewById(R.id.requestButton).performClick();
        assertEquals("Please enter the number of people", ShadowToast.getTextOfLatestToast());
        type(request, R.id.numPeople, "3");
        type(request, R.id.address, "1 Main St");
        request.findViewById(R.id.requestButton).performClick();
        // The test treats the activity finishing as the sign that the request reached the server
        // before it reads dd's list.
        waitFor(request::isFinishing);
        JSONObject asked = call("/userapi/ddGetRequestedRides", dd, json()).getJSONArray("users").getJSONObject(0);
        assertEquals(rider.id, asked.getString("_id"));
        assertEquals(3, asked.getInt("numPeople"));
        assertEquals(40.5, asked.getDouble("latitude"), 0);
        assertEquals(-74.25, asked.getDouble("longitude"), 0);
    }

    @Test
    public void showsThePlaceInLineAndCancelsTheRide() throws Exception {
        riderWithADDOnShift();
        // The ride exists before the list opens, so the cards switch to RecyclerViewRequestedaRide
        // and first show the approval wait.
        requestRide(rider, dd, 2);
        ListofDDs list = start(ListofDDs.class);
        RecyclerView cards = cards(list, RecyclerViewRequestedaRide.class);
        waitFor(() -> "Waiting for driver's approval".equals(text(row(cards, 0), R.id.listInfo)));

        // Once dd accepts on the server, reopen() lets the list load again and the rider's card
        // reads 1st.
        call("/userapi/ddAcceptUserRequest", dd, json("user_id", rider.id));
        reopen(list);
        waitFor(() -> "You are 1st on the list".equals(text(row(cards, 0), R.id.listInfo)));

        // Cancelling needs a confirmation. The list then returns to the DD cards, and the server
        // reports que -1 for the rider.
        row(cards, 0).findViewById(R.id.cancelRide).performClick();
        confirmDialog();
        cards(list, RiderDDListAdapter.class);
        assertEquals(-1, call("/userapi/getUserQue", rider, json()).getJSONObject("quedictionary").getInt("que"));
    }

    @Test
    public void uploadsThePickedPictureThatOthersSeeOnTheDDsCard() throws Exception {
        riderWithADDOnShift();
        signIn(dd);
        UserProfile profile = start(UserProfile.class);
        assertEquals("Bob Ray", text(profile, R.id.personsname));
        // The picture view asks for any image type through ACTION_GET_CONTENT.
        profile.findViewById(R.id.picture).performClick();
        Intent pick = nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Copies the crown drawable's raw bytes into a cache file, so the upload can be compared
        // byte for byte.
        File image = new File(app.getCacheDir(), "picked.png");
        try (InputStream in = app.getResources().openRawResource(R.drawable.crown)) {
            Files.write(image.toPath(), in.readAllBytes());
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The flag is set while the result is handled, so it is checked without waiting. The
        // server copy is then polled until it exists.
        assertTrue(app.getSharedPreferences("User", 0).getBoolean("hasProfilePic", false));
        byte[] bytes = Files.readAllBytes(image.toPath());
        // Any exception from picture() becomes an AssertionError, so the lambda needs no throws
        // clause.
        waitFor(() -> {
            try {
                return picture(dd, dd.id) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertArrayEquals(bytes, picture(dd, dd.id));

        // When the rider opens the DD list, it caches dd's picture as Base64 in the picture
        // preferences under dd's id, with the uploaded bytes.
        signIn(rider);
        start(ListofDDs.class);
        waitFor(() -> app.getSharedPreferences("picture", 0).getString(dd.id, null) != null);
        assertArrayEquals(bytes, Base64.decode(app.getSharedPreferences("picture", 0).getString(dd.id, null), Base64.DEFAULT));

        // the card of the DD the rider waits for fetches that DD's picture, not the rider's own
        app.getSharedPreferences("picture", 0).edit().clear().apply();
        // With the cache cleared, the requested-ride card has to load the picture itself. The
        // expected width of 64 matches what the crown bytes give in the next test.
        requestRide(rider, dd, 1);
        ImageView driverPicture = row(cards(start(ListofDDs.class), RecyclerViewRequestedaRide.class), 0).findViewById(R.id.picture);
        waitFor(() -> driverPicture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) driverPicture.getDrawable()).getBitmap().getWidth() == 64);

        // an upload the server refuses is told to the user
        app.getSharedPreferences("session", 0).edit().putString("id", "expired").apply();
        // profile is still dd's UserProfile from earlier. The same pick is delivered again, now
        // with the session id set to expired.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitForToast("Error: your picture was not uploaded. Please try again");
    }

    @Test
    public void keepsALateDownloadOffACardReusedForAnotherDD() throws Exception {
        // late has no cached picture and stored has one. A single card is bound to late and then
        // to stored, as a RecyclerView does when it reuses a row.
        signIn(newUser("Ann Lee", true));
        User late = newUser("Bob Ray", true), stored = newUser("Cy Moe", true);
        try (InputStream in = app.getResources().openRawResource(R.drawable.crown)) {
            app.getSharedPreferences("picture", 0).edit().putString(stored.id, Base64.encodeToString(in.readAllBytes(), Base64.DEFAULT)).apply();
        }
        ArrayList<HashMap<String, Object>> dds = new ArrayList<>();
        for (User user : new User[]{late, stored}) {
            HashMap<String, Object> entry = new HashMap<>();
            entry.put("_id", user.id);
            entry.put("name", user.name);
            entry.put("numTotalPeople", 0);
            dds.add(entry);
        }
        // The adapter gets the two DD entries directly, built with the keys _id, name and
        // numTotalPeople.
        RiderDDListAdapter adapter = new RiderDDListAdapter(app, dds, null);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        RiderDDListAdapter.DDViewHolder card = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(card, 0);
        adapter.bindViewHolder(card, 1);
        // downloads run one after another: once this marker runs, the first one has posted its picture
        AtomicBoolean downloaded = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> downloaded.set(true));
        waitFor(downloaded::get);
        // Runs what the download posted to the main thread. The card must still show stored's
        // picture, 64 pixels wide, so the late result must not replace it.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView picture = card.itemView.findViewById(R.id.imageView3);
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void restartsOnceWhileThereIsNoLocationFix() throws Exception {
        signIn(newUser("Ann Lee", true));
        // With no last known GPS location, ListofDDs starts itself again exactly once. Letting a
        // second pass then shows no further start follows.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        start(ListofDDs.class);
        next(ListofDDs.class);
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void opensTheProfileAndLogsOutFromTheDrawer() throws Exception {
        signIn(newUser("Ann Lee", true));
        ListofDDs list = start(ListofDDs.class);
        RecyclerView drawer = list.findViewById(R.id.RecyclerView);
        reopen(list);
        // Row 1 must open UserProfile and nothing else.
        tap(drawer, 1);
        next(UserProfile.class);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Row 3 logs out after confirmation: the session id is removed, and LaunchActivity, now
        // without a session, opens Login.
        tap(drawer, 3);
        confirmDialog();
        assertNull(app.getSharedPreferences("session", 0).getString("id", null));
        next(LaunchActivity.class);
        next(Login.class);
    }
}
