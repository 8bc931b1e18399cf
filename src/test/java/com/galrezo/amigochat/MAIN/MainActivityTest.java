/*
 * Checks the home screen as seen by a newly created user. MainActivity must hold both the match
 * strip and the online grid. Its search button must start SearchbyUsernameActivity. Choosing a
 * country position and pressing the chat-room button must open ChatRoomActivity carrying that
 * position.
 */
package com.galrezo.amigochat.MAIN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.galrezo.amigochat.AppRun;
import com.galrezo.amigochat.CHAT.ChatRoomActivity;
import com.galrezo.amigochat.R;

import org.junit.Test;

public class MainActivityTest extends AppRun {

    @Test
    public void homeHoldsBothListsAndOpensSearchAndTheChosenRoom() throws Exception {
        user("Carmen", 30, "Seville", "Female");
        MainActivity home = open(MainActivity.class, new Intent());
        View root = home.getWindow().getDecorView();
        assertNotNull(root.findViewById(R.id.rcvMatch));
        assertNotNull(root.findViewById(R.id.rcUsersOnline));

        click(root, R.id.btnSearchMain);
        assertEquals(SearchbyUsernameActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ((Spinner) root.findViewById(R.id.spCountryChatRoom)).setSelection(3);
        click(root, R.id.btnChatRoom);
        // The cast fails the test if the screen started from home is of another class.
        ChatRoomActivity room = (ChatRoomActivity) follow(home);
        // The position chosen in the spinner travels as text, so position 3 arrives as "3", and
        // the room title is expected to read Seville.
        assertEquals("3", room.getIntent().getStringExtra("number_country"));
        assertEquals("Seville", text(room.getWindow().getDecorView(), R.id.tvNameCountryChatRoom));
    }
}
