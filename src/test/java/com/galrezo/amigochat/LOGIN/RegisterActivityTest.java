/*
 * Drives the sign-up form. Each test fills the fields, presses create, and judges the result by
 * the uid FirebaseAuth reports and the latest toast. Once the three-second timer has run it reads
 * what was filed under Users and Search. The tests cover a full sign-up into home, each validation
 * message, a refused email, the age-group edges, and the laws link to the policy screen.
 */
package com.galrezo.amigochat.LOGIN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.galrezo.amigochat.AppRun;
import com.galrezo.amigochat.MAIN.MainActivity;
import com.galrezo.amigochat.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class RegisterActivityTest extends AppRun {
    /**
     * Gives each sign-up a unique email within the run; the refused-account test reads it to take
     * the next email in advance.
     */
    private static int emails;

    private RegisterActivity screen() {
        return open(RegisterActivity.class, new Intent());
    }

    /** Fills the form and presses "create account"; returns the new uid, or null if none. */
    private String signUp(RegisterActivity a, String username, String password, String age, int city, boolean man, boolean policy) {
        // Success is seen as the current uid changing; a refused form or a failed create leaves
        // the previous user's uid, and null is returned.
        String before = FirebaseAuth.getInstance().getUid();
        ((EditText) a.findViewById(R.id.edtemailSignup)).setText("signup" + (++emails) + "@amigo.test");
        ((EditText) a.findViewById(R.id.edtPasswordSignUp)).setText(password);
        ((EditText) a.findViewById(R.id.edtUsernameSingUp)).setText(username);
        ((EditText) a.findViewById(R.id.edtAge)).setText(age);
        ((Spinner) a.findViewById(R.id.spCountry)).setSelection(city);
        ((RadioButton) a.findViewById(man ? R.id.rMen : R.id.rWoman)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cbPolicy)).setChecked(policy);
        click(a.getWindow().getDecorView(), R.id.btnCreateAcount);
        String now = FirebaseAuth.getInstance().getUid();
        return now == null || now.equals(before) ? null : now;
    }

    /** Sign-up writes its profile on a timer three seconds after the account is made. */
    private static void waitForTimer() throws InterruptedException {
        // Sleeps half a second past the three-second delay, then idles the main looper so the
        // posted profile writes run.
        Thread.sleep(3500);
        idle();
    }

    @Test
    public void signUpFilesTheUserAndOpensHome() throws Exception {
        RegisterActivity a = screen();
        // Spinner position 5 is expected to be Málaga, the woman button gives "Female", and age 30
        // falls in 25-35.
        String uid = signUp(a, "Carmen", "secret1", "30", 5, false, true);
        waitForTimer();

        DataSnapshot profile = read("Users/" + uid);
        assertEquals("Carmen", profile.child("username").getValue());
        assertEquals("Málaga", profile.child("country").getValue());
        assertEquals("Female", profile.child("sex").getValue());
        assertEquals("false", profile.child("purchase").getValue());
        // The password must not be filed with the profile.
        assertNull(profile.child("password").getValue());
        assertTrue(read("Search/Málaga/Female/25-35/" + uid + "/number").getValue() instanceof Long);
        // A finished sign-up starts MainActivity and finishes the form.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachCheckRefusesWithItsMessage() {
        RegisterActivity a = screen();
        // Each row holds username, password, age, whether the policy is ticked, and the expected
        // toast, and each breaks one check. For example "Carmen2" fails on its digit and "Carmn"
        // fails on its five letters, while "Carmen" with six passes.
        Object[][] cases = {
                {"", "secret1", "30", true, R.string.help_isEmpty},
                {"Carmen2", "secret1", "30", true, R.string.check_username_digi},
                {"Car men", "secret1", "30", true, R.string.check_dymbol_username},
                {"Carmen", "secret1", "17", true, R.string.underage},
                {"Carmen", "secret1", "71", true, R.string.plus70},
                {"Carmen", "secr", "30", true, R.string.help_passwordShould},
                {"Carmn", "secret1", "30", true, R.string.username_sixcharacteres},
                {"Carmen", "secret1", "30", false, R.string.need_acceplt},
        };
        for (Object[] c : cases) {
            String uid = signUp(a, (String) c[0], (String) c[1], (String) c[2], 0, true, (Boolean) c[3]);
            assertNull(uid);
            assertEquals(a.getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aRefusedAccountIsToldAndTheSpinnerStops() {
        RegisterActivity a = screen();
        // The email that the next sign-up will use is taken already.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("signup" + (emails + 1) + "@amigo.test", "secret1");
        // The email was taken just before, so Auth refuses it; the toast carries Auth's "already
        // in use" text and the progress bar goes back to INVISIBLE.
        assertNull(signUp(a, "Carmen", "secret1", "30", 0, false, true));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already in use"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.pbRegister).getVisibility());
    }

    @Test
    public void ageGroupsSplitAtTheirEdges() throws Exception {
        RegisterActivity a = screen();
        // Each age sits on one side of a group edge: 24 is the last in 18-24, 25 and 35 bound
        // 25-35, 36 and 46 bound 36-46, and 47 starts "47-".
        String[][] ages = {{"24", "18-24"}, {"25", "25-35"}, {"35", "25-35"}, {"36", "36-46"}, {"46", "36-46"}, {"47", "47-"}};
        String[] uids = new String[ages.length];
        for (int i = 0; i < ages.length; i++) {
            uids[i] = signUp(a, "Andres", "secret1", ages[i][0], 9, true, true);
        }
        // One wait covers all six sign-ups, since each timer was started before it.
        waitForTimer();
        for (int i = 0; i < ages.length; i++) {
            // Position 9 is expected to be Zaragoza; the age is the message, so a failure names
            // the edge that broke.
            assertTrue(ages[i][0], read("Search/Zaragoza/Man/" + ages[i][1]).hasChild(uids[i]));
        }
    }

    @Test
    public void lawsLinkOpensThePolicy() throws Exception {
        RegisterActivity a = screen();
        click(a.getWindow().getDecorView(), R.id.tvlaws);
        // The laws link starts PolicyActivity, whose layout must show policy_text exactly once.
        PolicyActivity policy = (PolicyActivity) follow(a);
        ArrayList<View> shown = new ArrayList<>();
        policy.getWindow().getDecorView().findViewsWithText(shown, policy.getString(R.string.policy_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }
}
