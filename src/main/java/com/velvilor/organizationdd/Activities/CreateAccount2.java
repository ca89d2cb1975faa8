package com.velvilor.organizationdd.Activities;

import android.support.v7.app.AppCompatActivity;

//Named by CreateAccount's unused intent; nothing starts it
public class CreateAccount2 extends AppCompatActivity {
}
