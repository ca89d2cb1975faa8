/*
 * Shows the signed-in user's name and profile picture, and lets the user pick a new picture that
 * is then stored and uploaded. onCreate reads the name from the "Login" preferences and the
 * picture from the "picture" key of the "User" preferences, where it is kept as Base64 text.
 * Tapping the picture opens a content picker. onActivityResult reads the chosen bytes, shows them,
 * writes them back to that same key and hands a cache copy to HttpUpload, so the next onCreate
 * shows the new picture.
 */
package com.velvilor.organizationdd.Activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.organizationdd.HttpUpload;
import com.velvilor.organizationdd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

//Shows the user's name and picture; tapping the picture picks a new one and uploads it
public class UserProfile extends AppCompatActivity {

    /**
     * Request code that links the picker started on tap to the check in onActivityResult; results
     * for any other code are ignored there.
     */
    private static final int PICK_IMAGE = 1;

    Toolbar toolbar;
    ImageView picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // The back arrow calls onBackPressed, so it leaves the screen the same way the system back
        // key does.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfile.this.onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.personsname)).setText(getSharedPreferences("Login", MODE_PRIVATE).getString("fullName", ""));
        picture = (ImageView) findViewById(R.id.picture);
        String profileImageString = getSharedPreferences("User", MODE_PRIVATE).getString("picture", null);
        // A missing key (null default) and an empty string both lead to the placeholder image.
        if (profileImageString != null && !profileImageString.isEmpty()) {
            // The stored text is the Base64 of the raw picked bytes written in onActivityResult,
            // so decoding it gives back bytes BitmapFactory can read.
            byte[] encodeByte = Base64.decode(profileImageString, Base64.DEFAULT);
            picture.setImageBitmap(BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length));
        } else {
            picture.setImageResource(R.drawable.defaultholder);
        }
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stops on a result for another request, on a cancelled pick, or when no intent came back.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1; a 20000-byte image takes reads of
            // 8192, 8192 and 3616 bytes.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            byte[] image = bytes.toByteArray();
            picture.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            // Both keys go into one edit, and apply writes them in the background, so onCreate can
            // show this picture the next time the screen opens.
            getSharedPreferences("User", MODE_PRIVATE).edit()
                    .putString("picture", Base64.encodeToString(image, Base64.DEFAULT))
                    .putBoolean("hasProfilePic", true)
                    .apply();
            //HttpUpload sends a copy of the picture from a file
            File file = new File(getCacheDir(), "profile.jpg");
            // The cache file has a fixed name and is overwritten on each pick.
            FileOutputStream out = new FileOutputStream(file);
            out.write(image);
            out.close();
            // The upload starts only after the stream is closed, so the whole image is already in
            // the file.
            new HttpUpload(this, file).execute();
        } catch (IOException e) {
            // A failure after the preferences edit still leaves the new picture shown and stored,
            // even though nothing was uploaded.
            e.printStackTrace();
        }
    }
}
