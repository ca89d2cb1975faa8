/*
 * Lets the user pick people from the phone's contacts and posts their phone numbers as group
 * invites. Contacts are read once in onCreate into a list that backs ListViewAdapter_Contacts. The
 * search box filters that adapter, and taps toggle contact ids in the adapter's static selectedIds
 * collection. The send action walks the full contact list, not just the filtered rows, and
 * collects the number of each selected id, so choices hidden by the current search are still sent.
 * After a successful post the screen opens ListofDDs and closes.
 */
package com.velvilor.organizationdd.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velvilor.organizationdd.ApplicationClass;
import com.velvilor.organizationdd.BaseAdapter.ListViewAdapter_Contacts;
import com.velvilor.organizationdd.ContactInfo;
import com.velvilor.organizationdd.NetworkingStuff;
import com.velvilor.organizationdd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Invites the phone's contacts to the group just created
public class InviteFriends extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Built in onCreate. sendInvites reads its contacts list, so the adapter must exist before the
     * send action runs.
     */
    ListViewAdapter_Contacts adapter;

    private HashMap<String,Object> returnedJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        // selectedIds is static and outlives any one activity, so clearing it first keeps choices
        // from an earlier visit out of this invite.
        ListViewAdapter_Contacts.selectedIds.clear();
        adapter = new ListViewAdapter_Contacts(this, readContacts());
        ListView contactList = (ListView) findViewById(R.id.contactList);
        contactList.setAdapter(adapter);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows of the filtered list the adapter shows, so the id is looked
                // up there. After a search has narrowed the rows, indexing the full list would
                // pick the wrong contact.
                String contactId = ListViewAdapter_Contacts.filteredContacts.get(position).getId();
                // remove returns false when the id was not selected, and then the id is added
                // instead, so each tap flips that contact's selection.
                if (!ListViewAdapter_Contacts.selectedIds.remove(contactId)) {
                    ListViewAdapter_Contacts.selectedIds.add(contactId);
                }
                // Redraws the rows so the new selection state shows.
                adapter.notifyDataSetChanged();
            }
        });

        ((EditText) findViewById(R.id.searchContacts)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the adapter with the whole current text, and clearing
                // the box goes through the same filter call with an empty string.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Queries phone-number rows rather than whole contacts, so a contact with two numbers yields
     * two entries with different _ID values. The rows are sorted by display name, ascending.
     * Column indexes 0, 1 and 2 follow the projection order, and a null cursor gives an empty
     * list.
     */
    private ArrayList<ContactInfo> readContacts() {
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContactInfo contact = new ContactInfo();
                contact.setId(cursor.getString(0));
                contact.setDisplayName(cursor.getString(1));
                contact.setPhoneNumber(cursor.getString(2));
                contacts.add(contact);
            }
            // Closing the cursor releases the query once all rows have been copied into
            // ContactInfo objects.
            cursor.close();
        }
        return contacts;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invite_friends, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            sendInvites();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendInvites() {
        JSONArray phoneNumbers = new JSONArray();
        // Goes through adapter.contacts in list order and adds one phone number for each entry
        // whose id is selected.
        for (ContactInfo contact : adapter.contacts) {
            if (ListViewAdapter_Contacts.selectedIds.contains(contact.getId())) {
                phoneNumbers.put(contact.getPhoneNumber());
            }
        }
        // With nothing selected, the user is warned and no request is sent.
        if (phoneNumbers.length() == 0) {
            Toast.makeText(this, "Please select the friends to invite", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumbers", phoneNumbers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonInvites = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/sendGroupInvites", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    returnedJSON = NetworkingStuff.jsonToMap(response);
                    // The server's message is shown on success and on failure alike; only success
                    // also leaves the screen.
                    Toast.makeText(InviteFriends.this, (String) returnedJSON.get("message"), Toast.LENGTH_SHORT).show();
                    if ((Boolean) returnedJSON.get("success")) {
                        startActivity(new Intent(InviteFriends.this, ListofDDs.class));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(InviteFriends.this, error.toString(), Toast.LENGTH_LONG).show();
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
        ApplicationClass.getInstance().getRequestQueue().add(jsonInvites);
    }
}
