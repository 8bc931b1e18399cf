/*
 * Checks the match strip on the home screen, viewed as Dalia, the user created last. Men of her
 * city near her age appear with name, age and city. A premium badge shows only where purchase is
 * "true". Tapping a row starts ChatUserActivity for that user.
 */
package com.galrezo.amigochat.MAIN;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galrezo.amigochat.AppRun;
import com.galrezo.amigochat.CHAT.ChatUserActivity;
import com.galrezo.amigochat.R;

import org.junit.Test;

public class MatchFragTest extends AppRun {

    @Test
    public void stripShowsCandidatesWithAgeCityAndBadgeAndOpensTheChat() {
        String andres = user("Andres", 41, "Valencia", "Man");
        String bruno = user("Bruno", 38, "Valencia", "Man");
        // Carlos has the same city and sex but is 30, ten years under Dalia, and is expected to be
        // left out, which keeps the count at two.
        user("Carlos", 30, "Valencia", "Man");
        // The flag is written after the men exist, yet it must still reach the strip as the badge
        // on Andres's row.
        db.child("Users/" + andres + "/purchase").setValue("true");
        user("Dalia", 40, "Valencia", "Female");
        MainActivity home = open(MainActivity.class, new Intent());
        RecyclerView strip = home.findViewById(R.id.rcvMatch);
        assertEquals(2, strip.getAdapter().getItemCount());

        // The later-created Bruno is expected ahead of Andres.
        View first = row(strip, 0), second = row(strip, 1);
        assertEquals("Bruno", text(first, R.id.tvUserNameMatch));
        assertEquals("38", text(first, R.id.tvAgeMatchuser));
        assertEquals("Valencia", text(first, R.id.tvCountryUserMatch));
        assertEquals(View.GONE, first.findViewById(R.id.imgvBadgPremuimMatch).getVisibility());
        assertEquals("Andres", text(second, R.id.tvUserNameMatch));
        assertEquals(View.VISIBLE, second.findViewById(R.id.imgvBadgPremuimMatch).getVisibility());

        first.performClick();
        // Lets queued main-thread work run before the started intent is read.
        idle();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatUserActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bruno, chat.getStringExtra("userIDvisited"));
    }
}
