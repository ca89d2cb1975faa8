package com.velvilor.organizationdd.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

//First screen: users with a session go to the DD list, the others log in
public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String session = getSharedPreferences("session", MODE_PRIVATE).getString("id", null);
        if (session == null) {
            startActivity(new Intent(this, Login.class));
        } else {
            startActivity(new Intent(this, ListofDDs.class));
        }
        finish();
    }
}
