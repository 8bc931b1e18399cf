/*
 * Drives the one-to-one chat screen and the picture viewer through AppRun's helpers. Each test
 * seeds users and opens ChatUserActivity with the other user's uid in "userIDvisited", acting as
 * the user created last. It then checks the sender's and receiver's copies under Chat, the
 * Messaging timestamp, and the rows. Other tests cover the seen mark, rows that keep their own
 * message after scrolling, and the chat detaching once stopped. The rest cover the purchase gate
 * tied to PaymentSTATE, picture upload, and GrandPhotoActivity loading from a file, from a local
 * HTTP server, or failing with a toast.
 */
package com.galrezo.amigochat.CHAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrezo.amigochat.AppRun;
import com.galrezo.amigochat.MAIN.GrandPhotoActivity;
import com.galrezo.amigochat.PAYPAL.PaymentPurchaseActivity;
import com.galrezo.amigochat.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

public class ChatUserActivityTest extends AppRun {

    /**
     * Holds the picked picture file and the storage directory, and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ChatUserActivity chatWith(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUserActivity.class);
        return open(ChatUserActivity.class, intent.putExtra("userIDvisited", uid));
    }

    private static void send(ChatUserActivity chat, String message) {
        ((EditText) chat.findViewById(R.id.txtSendMessage)).setText(message);
        click(chat.getWindow().getDecorView(), R.id.imgBtnSend);
    }

    private static View firstRow(ChatUserActivity chat) {
        return row((RecyclerView) chat.findViewById(R.id.rclViewMessages), 0);
    }

    /**
     * Returns the resource id the seen mark's drawable was built from, so the checks compare
     * against R.mipmap ids instead of pixels.
     */
    private static int seenMark(ChatUserActivity chat) {
        ImageView mark = firstRow(chat).findViewById(R.id.imgvSeenMsg);
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aTextIsWrittenToBothCopiesAndMarkedSeenOnceRead() {
        String hector = user("Hector", 30, "Oviedo–Gijón–Avilés", "Man");
        String maria = user("Maria", 29, "Oviedo–Gijón–Avilés", "Female");
        // Maria was created last and is signed in, so she sends to Hector.
        ChatUserActivity mine = chatWith(hector);
        send(mine, "Hola");

        // The sender's copy sits at Chat/<sender>/<receiver>, and a new text starts with type
        // "text" and seen "false".
        DataSnapshot sent = read("Chat/" + maria + "/" + hector).getChildren().iterator().next();
        assertEquals("Hola", sent.child("message").getValue());
        assertEquals("text", sent.child("type").getValue());
        assertEquals("false", sent.child("seen").getValue());
        // The receiver's copy uses the same push key, so both copies of one message share a key.
        DataSnapshot received = read("Chat/" + hector + "/" + maria + "/" + sent.getKey());
        assertEquals("Hola", received.child("message").getValue());
        assertEquals(maria, received.child("from").getValue());
        // The receiver's Messaging entry for this sender gets TimeAgo as a Long.
        assertTrue(read("Messaging/" + hector + "/" + maria + "/TimeAgo").getValue() instanceof Long);
        assertEquals("Hola", text(firstRow(mine), R.id.txtMyOneMessage));
        // Until Hector opens the chat, Maria's row shows the unseen bubble.
        assertEquals(R.mipmap.chat_bubble, seenMark(mine));

        // Hector signs in and opens the chat with Maria. His first row shows the txtMyMessage view
        // and Maria's name. Maria's screen, still open, turns to the seen bubble, so opening a
        // chat marks received messages seen and the sender's row follows that change.
        signIn(hector);
        ChatUserActivity his = chatWith(maria);
        assertEquals(View.VISIBLE, firstRow(his).findViewById(R.id.txtMyMessage).getVisibility());
        assertEquals("Maria", text(firstRow(his), R.id.tvnameUser));
        assertEquals(R.mipmap.chat_bubble_seen, seenMark(mine));
    }

    @Test
    public void rowsKeepTheirOwnMessageAfterScrollingAndTheChatStopsListeningWhenStopped() {
        String hector = user("Hector", 30, "Vigo", "Man");
        String maria = user("Maria", 29, "Vigo", "Female");
        // Forty messages from Maria are written straight into her own copy; she is still signed in
        // and opens the chat with Hector.
        DatabaseReference mine = db.child("Chat/" + maria + "/" + hector);
        String[] keys = new String[40];
        for (int i = 0; i < 40; i++) {
            DatabaseReference message = mine.push();
            keys[i] = message.getKey();
            message.child("from").setValue(maria);
            message.child("message").setValue("m" + i);
            message.child("type").setValue("text");
            message.child("seen").setValue("false");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUserActivity.class).putExtra("userIDvisited", hector);
        ActivityController<ChatUserActivity> chat = Robolectric.buildActivity(ChatUserActivity.class, intent).setup();
        idle();
        RecyclerView list = chat.get().findViewById(R.id.rclViewMessages);
        list.scrollBy(0, 100000);
        idle();

        // Hector reads the messages scrolled out of sight: the rows now shown must not hear of it.
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Only messages scrolled out of sight are marked seen, so each row still shown must keep
        // "m" followed by its own position.
        for (int i = 0; i < layout.findFirstVisibleItemPosition(); i++) {
            mine.child(keys[i] + "/seen").setValue("true");
        }
        idle();
        for (int i = 0; i < keys.length; i++) {
            RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(i);
            if (shown != null) assertEquals("m" + i, text(shown.itemView, R.id.txtMyOneMessage));
        }

        RecyclerView.Adapter<?> stopped = list.getAdapter();
        // The first adapter is kept across a full stop and restart. The old adapter must stay at
        // 40 while the current one has 41, so the chat stops listening on stop and builds a new
        // adapter on restart.
        chat.pause().stop().restart().resume();
        mine.push().child("from").setValue(hector);
        idle();
        assertEquals(40, stopped.getItemCount());
        assertEquals(41, list.getAdapter().getItemCount());
    }

    @Test
    public void sendingFollowsThePurchase() throws Exception {
        String hector = user("Hector", 30, "Palma", "Man");
        String paid = user("Paula", 30, "Palma", "Female");
        // Paula is created last and is the sender; with purchase "true" her message to Hector is
        // written to her copy.
        db.child("Users/" + paid + "/purchase").setValue("true");
        send(chatWith(hector), "Hola");
        assertTrue(read("Chat/" + paid + "/" + hector).getChildren().iterator().hasNext());

        // With PaymentSTATE "false", Ursula, who has no purchase, is not sent to the payment
        // screen.
        db.child("PaymentSTATE").setValue("false");
        String unpaid = user("Ursula", 30, "Palma", "Female");
        db.child("Users/" + unpaid + "/purchase").setValue(null);
        ChatUserActivity chat = chatWith(hector);
        send(chat, "Hola");
        assertNull(shadowOf(chat).getNextStartedActivity());

        db.child("PaymentSTATE").setValue("true");
        send(chat, "Hola");
        // This read runs after both of Ursula's sends, so neither wrote anything under
        // Chat/<unpaid>. The second send, with PaymentSTATE "true", must start
        // PaymentPurchaseActivity, whose layout shows purchase_needed once.
        assertNull(read("Chat/" + unpaid).getValue());
        Activity payment = follow(chat);
        assertTrue(payment instanceof PaymentPurchaseActivity);
        ArrayList<View> shown = new ArrayList<>();
        payment.getWindow().getDecorView().findViewsWithText(shown, payment.getString(R.string.purchase_needed), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPictureIsUploadedSentAndOpensInTheViewer() throws Exception {
        // firebase.storage.dir is pointed at the temporary folder, and the uploaded URL's path is
        // later checked to lie inside it.
        System.setProperty("firebase.storage.dir", folder.getRoot().getPath());
        File picked = folder.newFile("picked.png");
        // A 40 by 30 red PNG; its width of 40 is what later identifies it in the viewer.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String hector = user("Hector", 30, "Granada", "Man");
        String maria = user("Maria", 29, "Granada", "Female");
        ChatUserActivity chat = chatWith(hector);
        click(chat.getWindow().getDecorView(), R.id.imgvSendImageMessage);
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        // The gallery intent the chat started is answered with RESULT_OK and a file Uri for the
        // picked PNG.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();

        DataSnapshot sent = read("Chat/" + maria + "/" + hector).getChildren().iterator().next();
        // A picture message has type "image" and carries its URL in the message field.
        assertEquals("image", sent.child("type").getValue());
        String url = (String) sent.child("message").getValue();
        assertTrue(new File(Uri.parse(url).getPath()).getPath().startsWith(folder.getRoot().getPath()));
        View image = firstRow(chat).findViewById(R.id.myimgvMessage);
        assertEquals(View.VISIBLE, image.getVisibility());

        // Tapping the picture opens GrandPhotoActivity with the same URL in "uriimgv".
        image.performClick();
        GrandPhotoActivity viewer = (GrandPhotoActivity) follow(chat);
        assertEquals(url, viewer.getIntent().getStringExtra("uriimgv"));
        ImageView shown = viewer.findViewById(R.id.imgvDisplayImgMeg);
        // The picture is decoded off the main thread, so the test polls, up to fifty idle rounds,
        // until the shown bitmap is 40 wide.
        idleUntil(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 40);
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        assertEquals(ImageView.ScaleType.MATRIX, shown.getScaleType());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theViewerFetchesAPictureThatIsNotCached() throws Exception {
        Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The server is bound to loopback on port 0, so the system picks a free port; it serves a
        // 20 by 10 PNG that the viewer must download because nothing is cached.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/picture.png";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrandPhotoActivity.class);
            ImageView shown = open(GrandPhotoActivity.class, intent.putExtra("uriimgv", url)).findViewById(R.id.imgvDisplayImgMeg);
            idleUntil(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 20);
            assertEquals(20, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
            // Zoom starts from the loaded picture fitted to the screen's width, not the placeholder's.
            RectF fitted = new RectF(0, 0, shown.getDrawable().getIntrinsicWidth(), shown.getDrawable().getIntrinsicHeight());
            shown.getImageMatrix().mapRect(fitted);
            // Mapping the drawable's bounds through the image matrix must span the view's width
            // within one pixel; a 20-wide picture in a view W wide needs a scale of W/20.
            assertEquals(shown.getWidth(), fitted.width(), 1f);
            assertNull(ShadowToast.getLatestToast());
        } finally {
            // The server is stopped in finally, so a failed check does not leave its port bound.
            server.stop(0);
        }
    }

    @Test
    public void theViewerToastsWhenThePictureCannotBeLoaded() {
        user("Maria", 29, "Granada", "Female");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrandPhotoActivity.class);
        // The Uri names gone.jpg, a file never created, so the load must fail and the viewer must
        // show error_in_uploding_image.
        GrandPhotoActivity viewer = open(GrandPhotoActivity.class,
                intent.putExtra("uriimgv", Uri.fromFile(new File(folder.getRoot(), "gone.jpg")).toString()));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(viewer.getString(R.string.error_in_uploding_image), ShadowToast.getTextOfLatestToast());
    }
}
