/*
 * Shows the group invites passed in through the "groups" intent extra as cards in a vertical
 * RecyclerView, each drawn by RecyclerViewInvites. The toolbar's back arrow behaves like the
 * system Back button.
 */
package com.velvilor.organizationdd.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.velvilor.organizationdd.R;
import com.velvilor.organizationdd.ViewHolders.RecyclerViewInvites;

import java.util.ArrayList;
import java.util.HashMap;

//The group invites handed on by ListofDDs, to accept or reject
public class InviteList extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_list);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteList.this.onBackPressed();
            }
        });

        RecyclerView recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setLayoutManager(new LinearLayoutManager(this));
        // The extra is read as a serialized list of maps, one per group. The unchecked cast holds
        // only if the sender put exactly that type under "groups".
        recList.setAdapter(new RecyclerViewInvites(this, (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("groups")));
    }
}
