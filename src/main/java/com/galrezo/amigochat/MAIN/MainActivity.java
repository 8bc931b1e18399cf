/*
 * Builds the home screen from two fragments, a city spinner and two buttons. On a fresh start the
 * match fragment and the online fragment go into their containers. The spinner is filled from
 * R.array.countries, so each position is that city's index in the array. One button opens the
 * username search; the other opens the chat room for the selected position.
 */
package com.galrezo.amigochat.MAIN;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.galrezo.amigochat.CHAT.ChatRoomActivity;
import com.galrezo.amigochat.R;

/**
 * Home: the match strip above the online grid, search by username, and a city's chat room.
 */
public class MainActivity extends AppCompatActivity {

    private Spinner spCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fragments are added only on a fresh start; after a recreation the fragment manager
        // restores them itself, and adding them again would stack a second copy in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layoutMatch, new MatchFrag())
                    .add(R.id.layoutOnline, new OnlineFragment())
                    .commit();
        }

        spCountry = findViewById(R.id.spCountryChatRoom);
        CharSequence[] countries = getResources().getTextArray(R.array.countries);
        spCountry.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, countries));

        findViewById(R.id.btnSearchMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchbyUsernameActivity.class));
            }
        });
        findViewById(R.id.btnChatRoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChatRoomActivity parses the position 0..19 of R.array.countries from a string.
                Intent room = new Intent(MainActivity.this, ChatRoomActivity.class);
                // The position is read at click time, so the city picked last is the one sent; for
                // the third city in the list the extra is "2".
                room.putExtra("number_country", String.valueOf(spCountry.getSelectedItemPosition()));
                startActivity(room);
            }
        });
    }
}
