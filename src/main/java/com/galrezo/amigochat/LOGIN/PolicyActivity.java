/*
 * Shows a screen built from the activity_policy layout, with no other behaviour.
 */
package com.galrezo.amigochat.LOGIN;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galrezo.amigochat.R;

public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class is set up before the layout is attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
    }
}
