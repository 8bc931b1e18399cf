package com.galrezo.amigochat.CHAT;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galrezo.amigochat.AppRun;
import com.galrezo.amigochat.R;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChatRoomActivityTest extends AppRun {

    private static ChatRoomActivity join(int city) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class);
        return open(ChatRoomActivity.class, intent.putExtra("number_country", String.valueOf(city)));
    }

    @Test
    public void aMessageReachesEveryMemberWithOwnAndOthersBubbles() {
        String alvaro = user("Alvaro", 30, "Granada", "Man");
        ChatRoomActivity his = join(7);
        String belen = user("Belen", 28, "Vigo", "Female");
        join(7);
        String celia = user("Celia", 26, "Cádiz", "Female");
        ChatRoomActivity mine = join(7);
        ((EditText) mine.findViewById(R.id.txtSendMessage)).setText("Hola a todos");
        click(mine.getWindow().getDecorView(), R.id.imgBtnSend);

        for (String member : new String[]{alvaro, belen, celia}) {
            DataSnapshot copy = read("ChatRoom/Alicante–Elche/" + member).getChildren().iterator().next();
            assertEquals("Hola a todos", copy.child("message").getValue());
            assertEquals(celia, copy.child("from").getValue());
        }
        View own = row((RecyclerView) mine.findViewById(R.id.rclViewMessages), 0);
        assertEquals(View.VISIBLE, own.findViewById(R.id.txtMyOneMessageChatRoom).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.txttheyMessageChatRoom).getVisibility());
        View other = row((RecyclerView) his.findViewById(R.id.rclViewMessages), 0);
        assertEquals(View.VISIBLE, other.findViewById(R.id.txttheyMessageChatRoom).getVisibility());
        assertEquals("Hola a todos", text(other, R.id.txttheyMessageChatRoom));
        assertEquals("Celia", text(other, R.id.tvnameUserChatRoom));

        click(other, R.id.tvnameUserChatRoom);
        View profile = dialog();
        assertEquals("Celia", text(profile, R.id.tvUsernameUser));
        assertEquals(his.getString(R.string.sud), text(profile, R.id.tvCountryProfileUser));
        assertEquals("Alicante–Elche", text(his.getWindow().getDecorView(), R.id.tvNameCountryChatRoom));
    }

    @Test
    public void eachRoomNumberIsTheCityAtThatPlaceOfTheList() {
        String me = user("Dario", 30, "Vigo", "Man");
        CharSequence[] cities = RuntimeEnvironment.getApplication().getResources().getTextArray(R.array.countries);
        assertEquals(20, cities.length);
        for (int i = 0; i < cities.length; i++) {
            ChatRoomActivity room = join(i);
            assertEquals(cities[i], text(room.getWindow().getDecorView(), R.id.tvNameCountryChatRoom));
            assertEquals("true", read("SignUPChatRoom/" + cities[i] + "/" + me + "/active").getValue());
        }
    }
}
