package com.galrezo.amigochat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What every screen test needs: Picasso's provider (which a device starts), users seeded through
 * the Firebase API as sign-up files them, reads of the tree, and the main looper run until the
 * app's listeners have all answered.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected static final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    private static int made;
    private static final Map<String, String> emails = new HashMap<>();

    @Before
    public void startProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Signs a new user up and files it as sign-up does: Users/<uid> and its search entry. */
    protected static String user(String username, int age, String city, String sex) {
        made++;
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("user" + made + "@amigo.test", "secret1");
        String uid = FirebaseAuth.getInstance().getUid();
        emails.put(uid, "user" + made + "@amigo.test");
        Map<String, Object> profile = new HashMap<>();
        profile.put("username", username);
        profile.put("age", String.valueOf(age));
        profile.put("country", city);
        profile.put("sex", sex);
        profile.put("image", "imageDefault");
        profile.put("thumb_image", "imageDefault");
        profile.put("purchase", "false");
        db.child("Users").child(uid).setValue(profile);
        String group = age <= 24 ? "18-24" : age <= 35 ? "25-35" : age <= 46 ? "36-46" : "47-";
        db.child("Search").child(city).child(sex).child(group).child(uid).child("number").setValue(-made);
        return uid;
    }

    protected static void signIn(String uid) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(emails.get(uid), "secret1");
    }

    /** Runs the main looper (and gives background loads a moment) until the answers are in. */
    protected static void idle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles until done holds, for work such as Picasso's loads that ends on other threads. */
    protected static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            idle();
        }
    }

    protected static DataSnapshot read(String path) {
        final DataSnapshot[] got = new DataSnapshot[1];
        db.child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return got[0];
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the last started intent of this activity names. */
    protected static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The content of the dialog shown last. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
