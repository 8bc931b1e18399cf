/*
 * Shows the settings layout; nothing in it is looked up or wired here.
 */
package com.galrezo.amigochat.MAIN;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galrezo.amigochat.R;

public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }
}
