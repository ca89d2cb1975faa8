/*
 * Robolectric tests of the group screens: listing groups and their members, creating a group,
 * inviting phone contacts and answering invites. Each test drives activities as a user would and
 * checks the server through call(). Every test runs after signInWithContacts, which installs the
 * contacts provider and signs user in, so each activity started here acts as that user. Whatever
 * newUser, newGroup or call() puts on the server before start() is what the screens are expected
 * to show.
 */
package com.velvilor.organizationdd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.organizationdd.Activities.CreateaGroup;
import com.velvilor.organizationdd.Activities.InviteFriends;
import com.velvilor.organizationdd.Activities.InviteList;
import com.velvilor.organizationdd.Activities.ListofDDs;
import com.velvilor.organizationdd.Activities.ListofGroups;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInContactsProvider;

public class GroupsTest extends AppTestBase {

    private User user;

    @Before
    public void signInWithContacts() throws Exception {
        // Registers StandInContactsProvider under the contacts authority, so the rows addContact
        // inserts are the contacts InviteFriends is expected to list.
        Robolectric.setupContentProvider(StandInContactsProvider.class, ContactsContract.AUTHORITY);
        user = newUser("Ann Lee", true);
        signIn(user);
    }

    /**
     * Inserts one phone row through the app's content resolver. invitesTheChosenContacts passes an
     * empty name and a name with a leading space to test initials and ordering.
     */
    private void addContact(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(Phone.DISPLAY_NAME, name);
        contact.put(Phone.NUMBER, number);
        app.getContentResolver().insert(Phone.CONTENT_URI, contact);
    }

    @Test
    public void listsTheGroupsAndShowsTheirMembers() throws Exception {
        // Two groups are set up: Mine, created by user, and Theirs, created by other with user as
        // a member. The list therefore shows one admin row and one plain row.
        User other = newUser("Bob Ray", true);
        newGroup(user, "Mine");
        newGroup(other, "Theirs", user);
        ListofGroups groups = start(ListofGroups.class);
        ListView list = groups.findViewById(R.id.groupNames);
        waitFor(() -> list.getAdapter() != null);
        View mine = list.getAdapter().getView(0, null, list);
        assertEquals("Mine", text(mine, R.id.OrgName));
        assertEquals("You are an admin", text(mine, R.id.admin));
        assertEquals(R.drawable.cocktail, shadowOf(((ImageView) mine.findViewById(R.id.addButton)).getDrawable()).getCreatedFromResId());
        // Passes Mine's row back as the convertView. This checks that a reused row has its admin
        // text cleared for a group user does not run.
        assertEquals("", text(list.getAdapter().getView(1, mine, list), R.id.admin));

        // Tapping Theirs opens a dialog whose view is a ListView of members, and its first member
        // is expected to be other.
        list.performItemClick(null, 1, 1);
        ListView members = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        View member = members.getAdapter().getView(0, null, members);
        assertEquals("Bob Ray", text(member, R.id.groupName));
        // The phone icon must place the call directly with ACTION_CALL, using other's number as a
        // tel: URI.
        member.findViewById(R.id.phoneIcon).performClick();
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + other.phone, call.getDataString());

        shadowOf(groups).clickMenuItem(R.id.action_create_group);
        next(CreateaGroup.class);
    }

    @Test
    public void createsAGroupWithANameAndAnIcon() throws Exception {
        CreateaGroup create = start(CreateaGroup.class);
        // Validation runs in order: an empty name is reported first, and the missing icon is
        // reported only once a name is typed.
        shadowOf(create).clickMenuItem(R.id.action_next);
        assertEquals("Please enter a group name.", ShadowToast.getTextOfLatestToast());
        type(create, R.id.GroupNameEditText, "Team");
        shadowOf(create).clickMenuItem(R.id.action_next);
        assertEquals("Please select a group icon", ShadowToast.getTextOfLatestToast());

        // Picking the crown is expected to reach the server as iconId 6. The new group is then
        // read back as user's first group.
        create.findViewById(R.id.crown).performClick();
        shadowOf(create).clickMenuItem(R.id.action_next);
        next(InviteFriends.class);
        JSONObject group = call("/userapi/getAllGroups", user, json()).getJSONArray("groups").getJSONObject(0);
        assertEquals("Team", group.getString("title"));
        assertEquals(6, group.getInt("iconId"));
    }

    @Test
    public void invitesTheChosenContacts() throws Exception {
        User friend = newUser("Dan Fox", true);
        // The group is created on the server beforehand, and the invite sent later is expected to
        // carry its title.
        call("/userapi/createNewgroup", user, json("title", "Team", "iconId", 1));
        addContact("Mary Ann Smith", "555-888-0000");
        // friend's number is stored in punctuated form, with the first three digits in brackets.
        // The check on friend's invites at the end shows the invite still reaches friend's
        // account.
        addContact("Dan Fox", "(" + friend.phone.substring(0, 3) + ") " + friend.phone.substring(3));
        addContact("Eve Gray", "555-999-0000");
        // In the expected order, the empty name comes first with no initials and " Zoe Hall"
        // second with ZH. "Mary Ann Smith" gives MS, from its first and last words.
        addContact("", "555-777-0000");
        addContact(" Zoe Hall", "555-666-0000");
        InviteFriends invite = start(InviteFriends.class);
        ListView contacts = invite.findViewById(R.id.contactList);
        assertEquals(5, contacts.getAdapter().getCount());
        assertEquals("", text(contacts.getAdapter().getView(0, null, contacts), R.id.initials));
        assertEquals("ZH", text(contacts.getAdapter().getView(1, null, contacts), R.id.initials));
        assertEquals("DF", text(contacts.getAdapter().getView(2, null, contacts), R.id.initials));
        assertEquals("MS", text(contacts.getAdapter().getView(4, null, contacts), R.id.initials));
        // Sending with nothing selected only shows a toast.
        shadowOf(invite).clickMenuItem(R.id.action_send);
        assertEquals("Please select the friends to invite", ShadowToast.getTextOfLatestToast());

        // Search ignores case: "gray" finds Eve Gray. The count is polled because the list is not
        // expected to update within type().
        type(invite, R.id.searchContacts, "gray");
        waitFor(() -> contacts.getAdapter().getCount() == 1);
        assertEquals("Eve Gray", ((ContactInfo) contacts.getItemAtPosition(0)).getDisplayName());
        type(invite, R.id.searchContacts, "fox");
        waitFor(() -> contacts.getAdapter().getCount() == 1);
        // Dan Fox is the only match, so position 0 is him. Selecting him paints the row with
        // pressed_color.
        contacts.performItemClick(null, 0, 0);
        View chosen = contacts.getAdapter().getView(0, null, contacts);
        assertEquals(app.getColor(R.color.pressed_color), ((ColorDrawable) chosen.getBackground()).getColor());

        // After sending, the app moves on to ListofDDs, and friend's pending invites on the server
        // hold Team.
        shadowOf(invite).clickMenuItem(R.id.action_send);
        waitForToast("Invites sent.");
        next(ListofDDs.class);
        JSONArray invites = call("/userapi/getUserGroupInvites", friend, json()).getJSONArray("usergroupinvites");
        assertEquals("Team", invites.getJSONObject(0).getString("title"));
    }

    @Test
    public void acceptsAndRejectsInvitesFromTheDDList() throws Exception {
        // admin creates Team and then Club, inviting user right after creating each one. The DD
        // list then announces two invites.
        User admin = newUser("Bob Ray", true);
        for (String title : new String[]{"Team", "Club"}) {
            call("/userapi/createNewgroup", admin, json("title", title, "iconId", 2));
            call("/userapi/sendGroupInvites", admin, json("phoneNumbers", new JSONArray().put(user.phone)));
        }
        ListofDDs list = start(ListofDDs.class);
        TextView invitation = list.findViewById(R.id.groupInvitation);
        waitFor(() -> "You have 2 group invites".equals(invitation.getText().toString()));
        invitation.performClick();
        RecyclerView cards = next(InviteList.class).findViewById(R.id.cardList);
        assertEquals("Team", text(row(cards, 0), R.id.groupName));

        // Club is rejected while the answer to accepting Team is already in
        waitFor(() -> inFlight() == 0);
        row(cards, 0).findViewById(R.id.acceptButton).performClick();
        // Waits until work is queued on the main looper, so the accept's outcome is pending but
        // not yet handled. Only then is Club at row 1 denied.
        waitFor(() -> !shadowOf(Looper.getMainLooper()).isIdle(), false);
        row(cards, 1).findViewById(R.id.denyButton).performClick();
        waitForToast("Group invite rejected.");
        // Only Team is joined and no invite remains, so the reject neither undid the accept nor
        // left Club's invite behind.
        JSONArray groups = call("/userapi/getAllGroups", user, json()).getJSONArray("groups");
        assertEquals(1, groups.length());
        assertEquals("Team", groups.getJSONObject(0).getString("title"));
        assertEquals(0, call("/userapi/getUserGroupInvites", user, json()).getJSONArray("usergroupinvites").length());
    }
}
