/*
 * Lets the user type up to four links, each in its own row with its own button, and hand each one
 * to a shared DownloadManager. Every button checks that its field is not empty, stores the trimmed
 * text in its own link field and calls addDownload with the link plus "/token" and with the bare link.
 * When the static openListAfterSubmit flag is true, a successful submit replaces this screen with
 * ListActivity. The menu button opens ListActivity but keeps this screen on the back stack.
 * Storage read permission is requested once at creation.
 */
package com.raldetia.irubibox.Activitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raldetia.irubibox.ListActivity;
import com.raldetia.irubibox.R;

import download.DownloadManager;

import androidx.appcompat.app.AppCompatActivity;

public class activity_test extends AppCompatActivity {
    /**
     * Static, so its value is shared by every instance and survives this activity being finished
     * and recreated while the process lives; it decides whether a submit leaves this screen.
     */
    static public boolean openListAfterSubmit;

    /**
     * Each numbered button is paired with the input of the same number, and its click handler
     * reads only that input.
     */
    LinearLayout downloadButton1;
    EditText linkInput1;

    LinearLayout downloadButton2;
    EditText linkInput2;

    LinearLayout downloadButton3;
    EditText linkInput3;

    LinearLayout downloadButton4;
    EditText linkInput4;


    /**
     * Each holds the last trimmed text submitted from the matching row; it stays empty until that
     * row's button succeeds.
     */
    String link1="";
    String link2="";
    String link3="";
    String link4="";

    /**
     * One sender is shared by all four buttons and is created in onCreate before any handler can
     * run.
     */
    DownloadManager downloader;


    /**
     * Asks only when the permission is not already granted, so calling it on every creation does
     * not prompt again once access is allowed; 123 is the request code the result callback
     * receives.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{ "android.permission.READ_EXTERNAL_STORAGE"}, 123);
        }
    }

    /**
     * Unlike the menu button, this calls finish, so Back from the list does not return here.
     */
    public void openListActivity(){
        Intent i = new Intent(this, ListActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);


        LinearLayout menuButton=findViewById(R.id.button_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No finish here, so Back from the list comes back to this screen.
                Intent i = new Intent(activity_test.this, ListActivity.class);
                startActivity(i);
            }
        });


        requestStoragePermission();
        downloader=new DownloadManager(this);

        linkInput1 =findViewById(R.id.links);
        downloadButton1=findViewById(R.id.button_download);

        linkInput2 =findViewById(R.id.links2);
        downloadButton2=findViewById(R.id.button_download2);

        linkInput3 =findViewById(R.id.links3);
        downloadButton3=findViewById(R.id.button_download3);

        linkInput4 =findViewById(R.id.links4);
        downloadButton4=findViewById(R.id.button_download4);

        downloadButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check runs on the trimmed text; an empty or blank field shows a toast
                // and sends nothing.
                if (!linkInput1.getText().toString().trim().equals("")) {
                    link1=linkInput1.getText().toString().trim();
                    // For input "abc" the first argument is "abc/token" and the second is "abc".
                    downloader.addDownload(link1+"/token",link1);
                    if (openListAfterSubmit){
                        openListActivity();
                    }
                } else {
                    Toast.makeText(activity_test.this, "لطفا لینک را وارد کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });

        downloadButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!linkInput2.getText().toString().trim().equals("")) {
                    link2=linkInput2.getText().toString().trim();
                    downloader.addDownload(link2+"/token",link2);
                    if (openListAfterSubmit){
                        openListActivity();
                    }
                } else {
                    Toast.makeText(activity_test.this, "لطفا لینک را وارد کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });

        downloadButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!linkInput3.getText().toString().trim().equals("")) {
                    link3=linkInput3.getText().toString().trim();
                    downloader.addDownload(link3+"/token",link3);
                    if (openListAfterSubmit){
                        openListActivity();
                    }
                } else {
                    Toast.makeText(activity_test.this, "لطفا لینک را وارد کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });

        downloadButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!linkInput4.getText().toString().trim().equals("")) {
                    link4=linkInput4.getText().toString().trim();
                    downloader.addDownload(link4+"/token",link4);
                    if (openListAfterSubmit){
                        openListActivity();
                    }
                } else {
                    Toast.makeText(activity_test.this, "لطفا لینک را وارد کنید", Toast.LENGTH_SHORT).show();
                }
            }
        });



    }
}
