/*
 * Drives the city chat room against the Firebase tree through AppRun's helpers. Each test seeds
 * users, opens the room with a city position in the "number_country" extra, and checks three
 * things: what lands under ChatRoom and SignUPChatRoom, what the rows show, and what the profile
 * dialog shows. Together the tests cover one message reaching every member's copy, a profile
 * dialog that stays on the user it was opened for, and rows that keep their own message after
 * scrolling. They also cover the room detaching once stopped and each of the twenty positions
 * naming its city.
 */
package com.galrezo.amigochat.CHAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrezo.amigochat.AppRun;
import com.galrezo.amigochat.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ChatRoomActivityTest extends AppRun {

    private static ChatRoomActivity join(int city) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class);
        return open(ChatRoomActivity.class, intent.putExtra("number_country", String.valueOf(city)));
    }

    @Test
    public void aMessageReachesEveryMemberWithOwnAndOthersBubbles() {
        // user() leaves the new account signed in, so each join enters as the user made just
        // before it; all three join room 7 though their profiles name other cities.
        String alvaro = user("Alvaro", 30, "Granada", "Man");
        ChatRoomActivity his = join(7);
        String belen = user("Belen", 28, "Vigo", "Female");
        ChatRoomActivity hers = join(7);
        String celia = user("Celia", 26, "Cádiz", "Female");
        ChatRoomActivity mine = join(7);
        ((EditText) mine.findViewById(R.id.txtSendMessage)).setText("Hola a todos");
        click(mine.getWindow().getDecorView(), R.id.imgBtnSend);

        for (String member : new String[]{alvaro, belen, celia}) {
            // Every member has an own copy under ChatRoom/<city>/<uid>; only one message has been
            // sent, so the first child is it.
            DataSnapshot copy = read("ChatRoom/Alicante–Elche/" + member).getChildren().iterator().next();
            assertEquals("Hola a todos", copy.child("message").getValue());
            assertEquals(celia, copy.child("from").getValue());
        }
        // The sender's row shows the own bubble and hides the other one; in Alvaro's list the same
        // message shows in the other bubble, with Celia's name.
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
        // The dialog's country field is expected to show the string resource sud, not the raw city
        // stored in Celia's profile.
        assertEquals(his.getString(R.string.sud), text(profile, R.id.tvCountryProfileUser));
        assertEquals("Alicante–Elche", text(his.getWindow().getDecorView(), R.id.tvNameCountryChatRoom));

        // A closed profile no longer follows its user into the next one opened.
        ((EditText) hers.findViewById(R.id.txtSendMessage)).setText("Buenas");
        click(hers.getWindow().getDecorView(), R.id.imgBtnSend);
        // Alvaro closes Celia's profile and opens Belen's from row 1. Celia's age then changes,
        // and the open dialog must still show Belen's name and age, so the closed dialog no longer
        // listens on Celia's Users node.
        click(profile, R.id.imgvCloseUserProfile);
        click(row((RecyclerView) his.findViewById(R.id.rclViewMessages), 1), R.id.tvnameUserChatRoom);
        db.child("Users/" + celia + "/age").setValue("27");
        idle();
        assertEquals("Belen", text(dialog(), R.id.tvUsernameUser));
        assertEquals("28", text(dialog(), R.id.tvAgeUser));

        // Who joins later gets only what is sent from then on.
        String dario = user("Dario", 33, "Vigo", "Man");
        // Dario is made after both messages were sent, and his copy must stay empty.
        join(7);
        assertNull(read("ChatRoom/Alicante–Elche/" + dario).getValue());
    }

    /** Reads each row laid out: its message and, for Yolanda's, the sender's name. */
    private static void assertRowsShowTheirOwn(RecyclerView list, String yolanda, String[] senders) {
        for (int i = 0; i < senders.length; i++) {
            RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(i);
            // Rows not laid out have no view holder and are skipped; each laid-out row at position
            // i must show "m" followed by i.
            if (shown != null) {
                assertEquals("m" + i, text(shown.itemView, R.id.txttheyMessageChatRoom));
                if (senders[i].equals(yolanda)) assertEquals("Yolanda", text(shown.itemView, R.id.tvnameUserChatRoom));
            }
        }
    }

    @Test
    public void rowsKeepTheirOwnMessageAfterScrollingAndTheRoomStopsListeningWhenStopped() {
        String xavier = user("Xavier", 30, "Vigo", "Man");
        String yolanda = user("Yolanda", 30, "Vigo", "Female");
        String me = user("Zoe", 30, "Vigo", "Female");
        DatabaseReference mine = db.child("ChatRoom/Vigo/" + me);
        // senders and keys are indexed like the pushed messages, so a position in the list maps
        // back to its sender and database key.
        String[] senders = new String[40], keys = new String[40];
        for (int i = 0; i < 40; i++) {
            DatabaseReference message = mine.push();
            keys[i] = message.getKey();
            // The sender follows the parity of set bits in i, which gives irregular runs: 0 is
            // Xavier, 1 and 2 are Yolanda, 3 is Xavier.
            senders[i] = Integer.bitCount(i) % 2 == 0 ? xavier : yolanda;
            message.child("from").setValue(senders[i]);
            message.child("message").setValue("m" + i);
        }
        // The messages were seeded under ChatRoom/Vigo, so this relies on position 14 of
        // R.array.countries being Vigo.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class).putExtra("number_country", "14");
        ActivityController<ChatRoomActivity> room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
        idle();
        RecyclerView list = room.get().findViewById(R.id.rclViewMessages);
        // Scrolling far past the end lays out the last rows; the rows before the first visible one
        // are then off screen and their holders may have been reused.
        list.scrollBy(0, 100000);
        idle();

        // Rows scrolled out of sight change: the rows now shown must not hear of it.
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Only messages that are no longer on screen are edited, so a reused holder still bound to
        // its old message would show "edited" here.
        for (int i = 0; i < layout.findFirstVisibleItemPosition(); i++) {
            mine.child(keys[i] + "/message").setValue("edited");
        }
        // Renaming Xavier must leave the name on Yolanda's rows alone.
        db.child("Users/" + xavier + "/username").setValue("Xavi");
        idle();
        assertRowsShowTheirOwn(list, yolanda, senders);

        RecyclerView.Adapter<?> stopped = list.getAdapter();
        // The first session's adapter is kept; after a full stop and restart a new message is
        // pushed. The old adapter must stay at 40 while the current one reaches 41, so the room
        // drops its listener on stop and builds a fresh adapter on restart.
        room.pause().stop().restart().resume();
        mine.push().child("from").setValue(me);
        idle();
        assertEquals(40, stopped.getItemCount());
        assertEquals(41, list.getAdapter().getItemCount());
    }

    @Test
    public void eachRoomNumberIsTheCityAtThatPlaceOfTheList() {
        String me = user("Dario", 30, "Vigo", "Man");
        CharSequence[] cities = RuntimeEnvironment.getApplication().getResources().getTextArray(R.array.countries);
        // The loop below assumes exactly twenty cities, the positions 0 to 19 the room accepts.
        assertEquals(20, cities.length);
        for (int i = 0; i < cities.length; i++) {
            ChatRoomActivity room = join(i);
            assertEquals(cities[i], text(room.getWindow().getDecorView(), R.id.tvNameCountryChatRoom));
            // Joining a room writes active "true" under SignUPChatRoom/<city>/<uid>.
            assertEquals("true", read("SignUPChatRoom/" + cities[i] + "/" + me + "/active").getValue());
        }
    }
}
