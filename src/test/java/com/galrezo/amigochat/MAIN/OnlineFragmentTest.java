/*
 * Checks the online grid of the home screen, seen by the user each test creates last. The grid
 * holds users of the opposite sex, same city and age group, with premium badges. The filter dialog
 * replaces the list, and a second press of the filter icon restores the default one. A list that
 * has been replaced, or whose screen has been destroyed, stops following the database. Other tests
 * cover the profile dialog with its chat button and abuse report, and paging by 50 with the
 * show-more button.
 */
package com.galrezo.amigochat.MAIN;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrezo.amigochat.AppRun;
import com.galrezo.amigochat.CHAT.ChatUserActivity;
import com.galrezo.amigochat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnlineFragmentTest extends AppRun {

    /**
     * Each test sets this before calling the helpers below, which read views through it.
     */
    private MainActivity home;

    private View root() {
        return home.getWindow().getDecorView();
    }

    private RecyclerView grid() {
        return root().findViewById(R.id.rcUsersOnline);
    }

    /** The usernames of the rows laid out, in order. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Rows without a laid-out view holder are skipped, so the result can be shorter than
            // getItemCount when rows are off screen.
            if (grid.findViewHolderForAdapterPosition(i) != null) {
                names.add(text(row(grid, i), R.id.tvUsernameOnline));
            }
        }
        return names;
    }

    private int badge(int position) {
        return row(grid(), position).findViewById(R.id.imgvBadgPremuim).getVisibility();
    }

    @Test
    public void gridListsTheOtherSexOfOwnCityAndAgeGroupWithBadges() {
        String lucia = user("Lucia", 27, "Madrid", "Female");
        user("Marta", 33, "Madrid", "Female");
        user("Nora", 22, "Madrid", "Female");
        user("Pablo", 30, "Madrid", "Man");
        user("Irene", 30, "Bilbao", "Female");
        db.child("Users/" + lucia + "/purchase").setValue("true");
        user("Jorge", 30, "Madrid", "Man");
        home = open(MainActivity.class, new Intent());

        // Jorge, 30, sees Marta (33) and Lucia (27), newest first. Nora at 22, Pablo as a man and
        // Irene in Bilbao are all expected to be left out.
        assertEquals(Arrays.asList("Marta", "Lucia"), names());
        // Only Lucia got purchase "true", so only the second row shows the badge.
        assertEquals(View.GONE, badge(0));
        assertEquals(View.VISIBLE, badge(1));
    }

    @Test
    public void filterListsTheChosenGroupAndASecondPressResets() {
        user("Elena", 50, "Bilbao", "Female");
        user("Rocio", 22, "Bilbao", "Female");
        user("Julia", 31, "Granada", "Female");
        user("Hugo", 30, "Granada", "Man");
        // The controller is kept instead of using open, so the screen can be destroyed later in
        // the test.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        home = screen.get();
        // In the database stub, events reach listeners through posts to the main looper, so
        // nothing is listed until the looper runs.
        idle();
        // Hugo, a man of 30 in Granada, sees only Julia. Elena and Rocio live in Bilbao.
        assertEquals(Arrays.asList("Julia"), names());
        // The default list's adapter is kept so the test can later check that it stopped updating
        // after the filter replaced it.
        RecyclerView.Adapter<?> replaced = grid().getAdapter();

        click(root(), R.id.imgvFilerUsers);
        View filter = dialog();
        ((Spinner) filter.findViewById(R.id.spCountryfilerusers)).setSelection(4);
        ((RadioButton) filter.findViewById(R.id.rbtnWoman)).setChecked(true);
        // The chosen city position, woman and this group button are expected to admit Elena, 50,
        // from Bilbao and not Rocio, 22.
        click(filter, R.id.btn47);
        click(filter, R.id.btnSearchFilerUsers);
        assertEquals(Arrays.asList("Elena"), names());

        // A list that was replaced, or whose screen is gone, no longer follows the database.
        user("Lola", 30, "Granada", "Female");
        idle();
        // Lola belongs to the default list's group, so a count still at 1 shows the replaced
        // adapter no longer tracks the query.
        assertEquals(1, replaced.getItemCount());
        click(root(), R.id.imgvFilerUsers);
        // The second press of the filter icon goes back to the default list, with the newer Lola
        // first.
        assertEquals(Arrays.asList("Lola", "Julia"), names());
        RecyclerView.Adapter<?> shown = grid().getAdapter();
        screen.pause().stop().destroy();
        user("Mara", 30, "Granada", "Female");
        idle();
        // Mara also fits the group, so staying at 2 shows the destroyed screen's adapter stopped
        // listening.
        assertEquals(2, shown.getItemCount());
    }

    /** Opens the profile dialog of the grid's first row. */
    private View profileOfFirstRow() {
        click(row(grid(), 0), R.id.lyItemUsersOnline);
        return dialog();
    }

    @Test
    public void profileDialogShowsTheUserAndItsButtonOpensThePrivateChat() {
        String sofia = user("Sofia", 44, "Palma", "Female");
        user("Tomas", 40, "Palma", "Man");
        home = open(MainActivity.class, new Intent());
        View profile = profileOfFirstRow();
        assertEquals("Sofia", text(profile, R.id.tvUsernameUser));
        assertEquals("44", text(profile, R.id.tvAgeUser));
        // The country line is expected to show the app's string pals, not the raw city text Palma.
        assertEquals(home.getString(R.string.pals), text(profile, R.id.tvCountryProfileUser));

        click(profile, R.id.btnSendMsg);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatUserActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(sofia, chat.getStringExtra("userIDvisited"));
    }

    @Test
    public void reportFromTheProfileFilesTheUserAsAbusive() {
        String sofia = user("Sofia", 44, "Vigo", "Female");
        String me = user("Tomas", 40, "Vigo", "Man");
        home = open(MainActivity.class, new Intent());
        click(profileOfFirstRow(), R.id.imgvReport);
        click(dialog(), R.id.btnSentReport);
        // The report is stored under the reporter's key, then the reported user's key.
        assertEquals("Abusive", read("ReportAbuse/" + me + "/" + sofia).getValue());
        assertEquals(home.getString(R.string.send_succes), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showMoreAppearsOnlyAtThePageEdgeAndLoadsTheNextPage() {
        // Fifty-one matching women make one more than the first page of 50 holds.
        for (int i = 0; i < 51; i++) {
            user("Ana", 20, "Cartagena", "Female");
        }
        user("Luis", 20, "Cartagena", "Man");
        home = open(MainActivity.class, new Intent());
        RecyclerView grid = grid();
        assertEquals(50, grid.getAdapter().getItemCount());
        View more = root().findViewById(R.id.btnSHowMore);

        grid.scrollBy(0, 60);
        idle();
        // A small scroll that stays away from the end keeps the button hidden.
        assertEquals(View.GONE, more.getVisibility());
        grid.scrollBy(0, 100000);
        idle();
        assertEquals(View.VISIBLE, more.getVisibility());

        click(root(), R.id.btnSHowMore);
        // Pressing it loads the 51st row, and the waiting text is hidden once the page is in.
        assertEquals(51, grid().getAdapter().getItemCount());
        assertEquals(View.GONE, ((TextView) root().findViewById(R.id.tvWaitload)).getVisibility());
    }
}
