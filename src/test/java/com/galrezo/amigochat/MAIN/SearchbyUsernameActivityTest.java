/*
 * Checks search by username, viewed as "Sara", the user created last. Typing a name lists matching
 * users ten per page, ordered so "Sara" comes before "Saraa". Each row shows the sex as a
 * localized word. Scrolling to the end shows the show-more button. Tapping one's own row opens
 * SettingActivity, and tapping another user's row opens that user's profile dialog.
 */
package com.galrezo.amigochat.MAIN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galrezo.amigochat.AppRun;
import com.galrezo.amigochat.R;

import org.junit.Test;

public class SearchbyUsernameActivityTest extends AppRun {

    @Test
    public void searchListsFromTheTypedNamePagesOnAndOpensSettingsOrProfile() throws Exception {
        user("Pedro", 30, "Tenerife", "Man");
        for (int i = 0; i < 24; i++) {
            // Twenty-four names from Saraa to Sarax, with the sex alternating: even i gives Man,
            // so Saraa is a man.
            user("Sara" + (char) ('a' + i), 30, "Tenerife", i % 2 == 0 ? "Man" : "Female");
        }
        user("Sara", 25, "Tenerife", "Female");
        SearchbyUsernameActivity search = open(SearchbyUsernameActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.edtSearchbyUsername)).setText("Sara");
        idle();

        RecyclerView list = search.findViewById(R.id.rcvSearchByUsername);
        // Twenty-five users match "Sara", and Pedro does not, but the first page holds 10.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Sara", text(row(list, 0), R.id.tvUsernameSearchUsername));
        assertEquals(search.getString(R.string.woman), text(row(list, 0), R.id.tvSexUserSearchUsername));
        assertEquals("Saraa", text(row(list, 1), R.id.tvUsernameSearchUsername));
        assertEquals(search.getString(R.string.man), text(row(list, 1), R.id.tvSexUserSearchUsername));

        View more = search.findViewById(R.id.btnSHowMoreSearch);
        list.scrollBy(0, 100000);
        idle();
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        idle();
        list = search.findViewById(R.id.rcvSearchByUsername);
        // The second page brings the list to 20, and the button is hidden again after loading.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(View.GONE, more.getVisibility());
        // Brings row 0 back into layout so it can be read and clicked.
        list.scrollToPosition(0);
        idle();

        // Row 0 is Sara, the viewing user herself, so the tap leads to settings rather than a
        // profile.
        row(list, 0).performClick();
        assertTrue(follow(search) instanceof SettingActivity);
        row(list, 1).performClick();
        idle();
        assertEquals("Saraa", text(dialog(), R.id.tvUsernameUser));
    }
}
