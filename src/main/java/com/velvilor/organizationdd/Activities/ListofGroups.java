/*
 * Lists the groups the signed-in user belongs to, and shows a group's members in a dialog when its
 * row is tapped. Each time the screen resumes, it posts to getAllGroups with the session token,
 * stores the returned groups, notes which ones the user administers and installs a fresh
 * ListViewAdapter_Groups. The click handler reads the same groups field, so tapped positions stay
 * aligned with the rows of the latest response. The menu's create action opens CreateaGroup, and
 * returning from it triggers the reload on resume.
 */
package com.velvilor.organizationdd.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velvilor.organizationdd.ApplicationClass;
import com.velvilor.organizationdd.BaseAdapter.ListViewAdapter_Groups;
import com.velvilor.organizationdd.BaseAdapter.Listview_GroupList_Layout;
import com.velvilor.organizationdd.NetworkingStuff;
import com.velvilor.organizationdd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//The user's groups; a tapped group shows its members
public class ListofGroups extends AppCompatActivity {

    Toolbar toolbar;
    ListView groupList;

    private HashMap<String,Object> returnedJSON;
    /**
     * Each map is one group from the server, read for "title", "users" and "isAdmin". The field
     * stays null until the first successful response, and before then the list has no adapter and
     * no rows to tap.
     */
    private ArrayList<HashMap<String, Object>> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_groups);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListofGroups.this.onBackPressed();
            }
        });

        groupList = (ListView) findViewById(R.id.groupNames);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain ListView built on each tap serves as the dialog body, filled from that
                // group's "users" list.
                ListView members = new ListView(ListofGroups.this);
                members.setAdapter(new Listview_GroupList_Layout(ListofGroups.this, (ArrayList<HashMap<String, Object>>) groups.get(position).get("users")));
                // The dialog is titled with the group's "title". The "Close" button has no
                // listener, so it only dismisses the dialog.
                new AlertDialog.Builder(ListofGroups.this).setTitle((String) groups.get(position).get("title")).setView(members).setPositiveButton("Close", null).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not just in onCreate, picks up groups created while another
        // screen was in front.
        getUsersGroups();
    }

    private void getUsersGroups() {
        JSONObject userInfo = new JSONObject();
        // The body is empty; only the x-access-token header identifies the caller.
        JsonObjectRequest jsonGetAll = new JsonObjectRequest(Request.Method.POST, NetworkingStuff.SERVER + "/userapi/getAllGroups", userInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    returnedJSON = NetworkingStuff.jsonToMap(response);
                    if ((Boolean) returnedJSON.get("success")) {
                        groups = (ArrayList<HashMap<String, Object>>) returnedJSON.get("groups");
                        // Indexes of the groups whose isAdmin is true. For groups [admin, member,
                        // admin] this gives [0, 2], which the adapter receives along with the
                        // list.
                        ArrayList<Integer> adminOrgPositions = new ArrayList<>();
                        for (int i = 0; i < groups.size(); i++) {
                            if ((Boolean) groups.get(i).get("isAdmin")) {
                                adminOrgPositions.add(i);
                            }
                        }
                        // A new adapter replaces the old one on each load, together with the
                        // reassigned groups field.
                        groupList.setAdapter(new ListViewAdapter_Groups(ListofGroups.this, groups, adminOrgPositions));
                    } else {
                        Toast.makeText(ListofGroups.this, "Error: Please make sure you have a network connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ListofGroups.this, error.toString(), Toast.LENGTH_LONG).show();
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
        ApplicationClass.getInstance().getRequestQueue().add(jsonGetAll);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_of_groups, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_group) {
            startActivity(new Intent(this, CreateaGroup.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
