/*
 * Checks the designated-driver flows from start to finish. Each test builds its scene through
 * server calls, drives the app's screens, then asks the server what changed. The tests cover
 * starting a shift from the group dialog, ending it, handling ride requests in DriverConsole and
 * DriverView, and stopping polling after the screens close. They also cover the tone played when
 * the pickup list grows, navigation and drop-off, a server outage, and binding of
 * DriverListAdapter rows.
 */
package com.velvilor.organizationdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velvilor.organizationdd.Activities.DriverConsole;
import com.velvilor.organizationdd.Activities.DriverView;
import com.velvilor.organizationdd.Activities.ListofDDs;
import com.velvilor.organizationdd.Activities.OnMyWayConsole;
import com.velvilor.organizationdd.Fragments.RequestsFragment;
import com.velvilor.organizationdd.ViewHolders.DriverListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

public class DriverTest extends AppTestBase {

    /**
     * Created again in each test, through ddOnShift or directly.
     */
    private User dd, ann, cy;

    /** A DD on shift for a group with two riders, signed in on this phone. */
    private void ddOnShift() throws Exception {
        // All three users are activated, and the DD is the admin of "Team", whose members are Ann
        // and Cy.
        dd = newUser("Bob Ray", true);
        ann = newUser("Ann Lee", true);
        cy = newUser("Cy Moe", true);
        startShift(dd, newGroup(dd, "Team", ann, cy));
        signIn(dd);
    }

    private DriverConsole console() {
        return start(DriverConsole.class, new Intent(app, DriverConsole.class).putExtra("StartofShift", "no"));
    }

    private static void waitForTitle(DriverConsole console, String title) {
        Toolbar toolbar = console.findViewById(R.id.app_bar);
        // The title is turned into a string because the toolbar returns a CharSequence that may be
        // null, and a null title becomes "null".
        waitFor(() -> title.equals(String.valueOf(toolbar.getTitle())));
    }

    @Test
    public void startsAShiftForTheTickedGroup() throws Exception {
        dd = newUser("Bob Ray", true);
        signIn(dd);
        tap(start(ListofDDs.class).findViewById(R.id.RecyclerView), 2);
        // With no groups, the tap only shows a toast and opens no dialog.
        assertEquals("You have no groups", ShadowToast.getTextOfLatestToast());

        ann = newUser("Ann Lee", true);
        cy = newUser("Cy Moe", true);
        newGroup(dd, "Team", ann);
        newGroup(dd, "Club", cy);
        RecyclerView drawer = start(ListofDDs.class).findViewById(R.id.RecyclerView);
        // Keeps tapping until the dialog appears, since the groups have to arrive from the server
        // first.
        waitFor(() -> {
            tap(drawer, 2);
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        confirmDialog();
        // Confirming with nothing ticked only shows a toast and starts no shift.
        assertEquals("Please select a group", ShadowToast.getTextOfLatestToast());
        tap(drawer, 2);
        ListView groups = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.groupNames);
        View team = groups.getAdapter().getView(0, null, groups);
        ((CheckBox) team.findViewById(R.id.checkBox)).setChecked(true);
        // Club's row reuses Team's view: it shows unticked, and ticked then unticked it stays out
        CheckBox club = groups.getAdapter().getView(1, team, groups).findViewById(R.id.checkBox);
        // A reused view must not carry over Team's tick.
        assertFalse(club.isChecked());
        club.setChecked(true);
        club.setChecked(false);
        confirmDialog();
        next(DriverConsole.class);
        // The server now marks the DD as driving. Only Team was ticked, so Ann sees one driver and
        // Cy, who is in Club only, sees none.
        assertTrue(call("/userapi/getCurrentUser", dd, json()).getJSONObject("user").getBoolean("isDD"));
        assertEquals(1, call("/userapi/getDesignatedDrivers", ann, json()).getJSONArray("users").length());
        assertEquals(0, call("/userapi/getDesignatedDrivers", cy, json()).getJSONArray("users").length());
    }

    @Test
    public void endsTheShiftFromTheConsole() throws Exception {
        ddOnShift();
        DriverConsole console = console();
        ViewPager pager = console.findViewById(R.id.pager);
        // The tab at index 1 is Requests.
        assertEquals("Requests", pager.getAdapter().getPageTitle(1));
        waitForTitle(console, "0 riders to pick up");

        // Ending the shift goes back to ListofDDs and takes the DD off Ann's list of drivers.
        shadowOf(console).clickMenuItem(R.id.action_end_shift);
        next(ListofDDs.class);
        assertEquals(0, call("/userapi/getDesignatedDrivers", ann, json()).getJSONArray("users").length());
    }

    @Test
    public void acceptsAndDeniesRideRequests() throws Exception {
        ddOnShift();
        requestRide(ann, dd, 3);
        requestRide(cy, dd, 1);
        DriverConsole console = console();
        RecyclerView requests = console.findViewById(R.id.driver_pendingList);
        // Waits until both requests have come from the server.
        waitFor(() -> requests.getAdapter() != null && requests.getAdapter().getItemCount() == 2);
        View first = row(requests, 0);
        assertEquals("Ann Lee", text(first, R.id.riderName));
        assertEquals("1 Main St", text(first, R.id.address));
        // Ann's request for 3 people reads "3 People".
        assertEquals("3 People", text(first, R.id.numberofPeeps));

        // the DD opens the deny dialog for Cy and accepts Ann before confirming it
        row(requests, 1).findViewById(R.id.denyButton).performClick();
        first.findViewById(R.id.acceptButton).performClick();
        // A count of one uses the singular "rider".
        waitForTitle(console, "1 rider to pick up");
        assertEquals("Ann Lee", text(row(console.findViewById(R.id.driver_CardList), 0), R.id.riderName));
        // Confirming the deny after the accept removes Cy, and the empty list then shows
        // noRequests.
        confirmDialog();
        waitFor(() -> console.findViewById(R.id.noRequests).getVisibility() == View.VISIBLE);
        // Only Ann is left on the DD's active list.
        assertEquals(1, call("/userapi/ddGetActiveDrivingList", dd, json()).getJSONArray("users").length());
    }

    @Test
    public void stopsPollingAndDropsLateAnswersOnceTheConsoleIsGone() throws Exception {
        ddOnShift();
        // Built directly rather than through start, so teardown does not try to destroy it a
        // second time.
        ActivityController<DriverConsole> console = Robolectric.buildActivity(DriverConsole.class,
                new Intent(app, DriverConsole.class).putExtra("StartofShift", "no")).setup();
        waitForTitle(console.get(), "0 riders to pick up");
        // First waits until every request has been answered and handled on the main thread.
        waitFor(() -> inFlight() == 0);
        // both tabs' next polls are out when the DD leaves the console
        waitFor(() -> inFlight() == 2, false);
        console.pause().stop().destroy();
        // Once the console is destroyed, the outstanding requests drain and no new polls start.
        waitFor(() -> inFlight() == 0);
        assertTrue(RequestsFragment.scheduleTaskExecutor.isShutdown());
    }

    @Test
    public void playsAToneWhenThePickupListGrowsAndOpensARider() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Records each source the media player is given and reports it as a 100 ms clip with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        ddOnShift();
        requestRide(ann, dd, 3);
        call("/userapi/ddAcceptUserRequest", dd, json("user_id", ann.id));
        DriverConsole console = console();
        waitForTitle(console, "1 rider to pick up");
        // No tone plays when the list first loads with Ann.
        assertTrue(played.isEmpty());

        requestRide(cy, dd, 1);
        call("/userapi/ddAcceptUserRequest", dd, json("user_id", cy.id));
        waitForTitle(console, "2 riders to pick up");
        // The tone plays once the list grows from one rider to two.
        waitFor(() -> !played.isEmpty());

        // Tapping the first card opens OnMyWayConsole with that rider's details.
        row(console.findViewById(R.id.driver_CardList), 0).performClick();
        OnMyWayConsole onMyWay = next(OnMyWayConsole.class);
        assertEquals("Ann Lee", text(onMyWay, R.id.riderName));
        assertEquals("1 Main St", text(onMyWay, R.id.riderAddress));
        assertEquals("3 People", text(onMyWay, R.id.numberofPeeps));
    }

    @Test
    public void navigatesToAndDropsOffTheRider() throws Exception {
        ddOnShift();
        requestRide(ann, dd, 1);
        call("/userapi/ddAcceptUserRequest", dd, json("user_id", ann.id));
        OnMyWayConsole onMyWay = start(OnMyWayConsole.class, new Intent(app, OnMyWayConsole.class)
                .putExtra("name", "Ann Lee").putExtra("numppl", 1).putExtra("lat", 40.5).putExtra("lng", -74.25).putExtra("ID", ann.id));
        // One person reads "1 Person".
        assertEquals("1 Person", text(onMyWay, R.id.numberofPeeps));
        onMyWay.findViewById(R.id.navigateButton).performClick();
        Intent navigate = nextIntent();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The map intent is a geo URI built from the "lat" and "lng" extras.
        assertTrue(navigate.getDataString().startsWith("geo:40.5,-74.25"));

        onMyWay.findViewById(R.id.droppedOffButton).performClick();
        // Dropping off closes the screen and leaves the DD's active list empty on the server.
        waitFor(onMyWay::isFinishing);
        assertEquals(0, call("/userapi/ddGetActiveDrivingList", dd, json()).getJSONArray("users").length());
    }

    @Test
    public void driverViewListsThePendingRequests() throws Exception {
        ddOnShift();
        requestRide(cy, dd, 2);
        requestRide(ann, dd, 1);
        // Built directly, so the test itself destroys it at the end.
        ActivityController<DriverView> driverView = Robolectric.buildActivity(DriverView.class).setup();
        RecyclerView list = driverView.get().findViewById(R.id.driver_CardList);
        waitFor(() -> list.getAdapter() != null);
        // Cy asked first, so Cy is listed first.
        assertEquals("Cy Moe", text(row(list, 0), R.id.riderName));

        // two quick accepts: the first answer is in before the second tap is handled
        row(list, 0).findViewById(R.id.acceptButton).performClick();
        // Waits, without running the main thread, until the first answer has been posted to it;
        // the second tap then comes while that answer is still queued.
        waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle(), false);
        row(list, 1).findViewById(R.id.acceptButton).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // Both riders end up accepted on the server.
        assertEquals(2, call("/userapi/ddGetActiveDrivingList", dd, json()).getJSONArray("users").length());

        driverView.pause().stop().destroy();
        // Destroying DriverView shuts down its polling executor.
        assertTrue(DriverView.scheduleTaskExecutor.isShutdown());
    }

    @Test
    public void driverViewGoesBackOnceWhenTheServerIsOut() throws Exception {
        ddOnShift();
        // The port is kept so the restarted server listens where SERVER already points.
        int port = server.port();
        server.stop();
        try {
            DriverView driverView = start(DriverView.class);
            // With no server to answer, DriverView sends the user to ListofDDs and finishes.
            assertEquals(ListofDDs.class.getName(), nextIntent().getComponent().getClassName());
            assertTrue(driverView.isFinishing());
        } finally {
            // Restarts the server even when the test fails, replacing the static server so later
            // tests can reach it.
            server = StandInServer.start(port);
        }
    }

    @Test
    public void bindsRiderCards() {
        // The adapter is exercised on its own, with no activity and no server.
        RiderInfo one = new RiderInfo();
        one.name = "Ann Lee";
        one.numpeople = 1;
        RiderInfo three = new RiderInfo();
        three.numpeople = 3;
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        DriverListAdapter adapter = new DriverListAdapter(app, Arrays.asList(one, three));
        DriverListAdapter.DriverViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Ann Lee", text(holder.itemView, R.id.driver_pickup_name));
        assertEquals("1 Person", text(holder.itemView, R.id.driver_num_people));
        adapter.bindViewHolder(holder, 1);
        // Rebinding the same holder to a three-person rider changes the count to the plural form.
        assertEquals("3 People", text(holder.itemView, R.id.driver_num_people));
    }
}
