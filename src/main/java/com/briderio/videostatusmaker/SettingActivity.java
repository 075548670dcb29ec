/*
 * Shows the settings screen: a toolbar whose up arrow acts as back, a version label, and three
 * rows. One row shows a "Cleared" toast, one opens the privacy policy address in an app that
 * handles web links, and one opens an email draft to support with a fixed subject.
 */
package com.briderio.videostatusmaker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SettingActivity extends AppCompatActivity {


    LinearLayout lay_clearcache, lay_policy, lay_contactus;
    TextView tv_version;
    String URL = "https://policy.example/2019/04/privacy-policy.html";
    String SUBJECT = "For Music Bit";
    String MESSAGE;
    Toolbar toolbar;
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        //toolbar
        toolbar =  findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_action_back));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar();
        tv_version = findViewById(R.id.tv_version);
        tv_version.setText("v 1.6");
        lay_clearcache =  findViewById(R.id.lay_clearcache);
        lay_policy =  findViewById(R.id.lay_policy);
        lay_contactus =  findViewById(R.id.lay_contactus);

        lay_clearcache.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(SettingActivity.this, "Cleared", Toast.LENGTH_SHORT).show();
            }
        });
        lay_policy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_VIEW with the policy address lets Android choose any installed app that
                // handles that kind of link.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(URL));
                startActivity(browserIntent);
            }
        });
        lay_contactus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps, while the
                // recipient and subject travel as extras.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@contact.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
                // When no app can handle the intent, the tap does nothing instead of startActivity
                // throwing ActivityNotFoundException.
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button, and returning true marks the event
        // as handled.
        onBackPressed();
        return true;
    }
}
