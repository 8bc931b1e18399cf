/*
 * Runs a one-to-one chat between the signed-in user and the user whose id arrives in the
 * "userIDvisited" intent extra, backed by Firebase Realtime Database and Storage. Each message is
 * written twice with one push key, under Chat/<me>/<him> and Chat/<him>/<me>, and both Messaging
 * nodes get a server timestamp. onStart builds a FirebaseRecyclerAdapter over the caller's own
 * copy. Each bound row re-reads its node, marks the other user's copy seen, and picks text or
 * image views by sender and locale. Gallery images are compressed to JPEG, uploaded to Storage,
 * and sent as a message whose text is the download URL.
 */
package com.galrezo.amigochat.CHAT;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.galrezo.amigochat.FIREBASE.FirebaseMethods;
import com.galrezo.amigochat.MAIN.GrandPhotoActivity;
import com.galrezo.amigochat.MODELS.Chat;
import com.galrezo.amigochat.MODELS.User;
import com.galrezo.amigochat.PAYPAL.PaymentPurchaseActivity;
import com.galrezo.amigochat.R;
import com.galrezo.amigochat.UTILS.DialogUtils;
import com.galrezo.amigochat.UTILS.ImagePickerr;
import com.galrezo.amigochat.UTILS.RoundRectCornerImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Screen state is filled in two stages: onCreate resolves views and database paths, and onStart
 * builds the adapter that reads them. onCreate must therefore run first.
 */
public class ChatUserActivity extends AppCompatActivity {

    /**
     * currentdate is formatted once, when the activity is constructed. Every uploaded image name
     * from this instance shares that timestamp and differs only by the random suffix from
     * random().
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    String currentdate = dateFormat.format(Calendar.getInstance().getTime());
    /**
     * Replaced with a new Random on every random() call rather than reused.
     */
    private Random ra;
    /**
     * The "My" references point at paths keyed userID then hisID. The "His" references point at
     * the mirrored paths keyed hisID then userID.
     */
    private DatabaseReference dbrefMyChat, dbrefHischat, dbMessagingMy, dbMessagingHis;
    private ImageView imgvSend, imgvSendImageMessage, imgvUser, imgvCloseUserProfile;
    private EditText edtMessage;
    private Button btnSendMsg;
    private String TAG, userID, hisID;
    private FirebaseUser user;
    private DatabaseReference dbrefUsers, datarefPAYMENT;
    private StorageReference storageReference;
    private TextView tvNameCountryChatRoom, tvCountry, tvUsername, tvAge;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView rcvMessages;
    private FirebaseRecyclerAdapter<Chat, chatViewHolder> chatRecyclerAdapte;
    /**
     * Request code for the gallery picker; onActivityResult only handles results carrying it.
     */
    private int SEND_PIC = 1;
    private FirebaseMethods methods;
    /**
     * Holds the most recently inflated profile dialog; the dialog widget fields above are re-bound
     * to it each time the dialog opens.
     */
    private View mViewInflate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // widgets() must run before onClick(), because the listeners attach to views that
        // widgets() looks up.
        setContentView(R.layout.activity_chat_room);
        widgets();
        onClick();
        datarefPAYMENT = FirebaseDatabase.getInstance().getReference().child("PaymentSTATE");
        tvNameCountryChatRoom.setText(R.string.chat);
        methods = new FirebaseMethods();


        //get user visited id
        hisID = getIntent().getStringExtra("userIDvisited");


        rcvMessages = findViewById(R.id.rclViewMessages);
        rcvMessages.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        rcvMessages.setLayoutManager(mLayoutManager);

        // getCurrentUser returns null when nobody is signed in, so this screen requires an
        // authenticated user before it opens.
        user = FirebaseAuth.getInstance().getCurrentUser();
        userID = String.valueOf(user.getUid());
        storageReference = FirebaseStorage.getInstance().getReference();

        // dbrefMyChat is the list the adapter shows. dbrefHischat receives the mirrored copy of
        // every sent message.
        dbrefMyChat = FirebaseDatabase.getInstance().getReference().child("Chat").child(userID).child(hisID);
        dbrefHischat = FirebaseDatabase.getInstance().getReference().child("Chat").child(hisID).child(userID);


        // The Messaging nodes only ever get a TimeAgo field here, refreshed on each send.
        dbMessagingMy = FirebaseDatabase.getInstance().getReference().child("Messaging").child(userID).child(hisID);
        dbMessagingHis = FirebaseDatabase.getInstance().getReference().child("Messaging").child(hisID).child(userID);
        dbrefUsers = FirebaseDatabase.getInstance().getReference().child("Users");

    }
    private void onClick(){

        // Sending does not write directly; it goes through testPurchase, which first reads the
        // caller's user record.
        imgvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testPurchase();
            }
        });

        imgvSendImageMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The picked image comes back in onActivityResult under SEND_PIC.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_gallery)), SEND_PIC);
            }
        });

    }
    /**
     * Reads the caller's record once. When "purchase" is "true" or "false", the typed text is sent
     * if it is not empty. When the field is absent, a listener is attached to the PaymentSTATE
     * flag instead. Any other stored value matches no branch, so nothing is sent. For example,
     * "yes" fails both equals checks and the third test as well.
     */
    private void testPurchase(){
        methods.getDataUsers().child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                String purchase = user.getPurchase();
                if (dataSnapshot.hasChild("purchase") && purchase.equals("true")) {
                    String message = edtMessage.getText().toString();
                    if (!message.isEmpty()) {
                        sendMessage(message, "text");
                    }
                }else if (dataSnapshot.hasChild("purchase") && purchase.equals("false")) {
                    String message = edtMessage.getText().toString();
                    if (!message.isEmpty()) {
                        sendMessage(message, "text");
                    }
                }else if (!dataSnapshot.hasChild("purchase") || purchase.equals("false")){
                    // addValueEventListener stays attached after the first read. Every later
                    // change that leaves PaymentSTATE as "true" starts PaymentPurchaseActivity
                    // again.
                    datarefPAYMENT.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snap) {
                            // String.valueOf turns a missing value into "null", so an absent flag
                            // never opens the purchase screen.
                            if(String.valueOf(snap.getValue()).equals("true")){
                                Intent paypal = new Intent(ChatUserActivity.this,PaymentPurchaseActivity.class);
                                startActivity(paypal);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    private void widgets() {
        edtMessage = findViewById(R.id.txtSendMessage);
        imgvSend = findViewById(R.id.imgBtnSend);
        tvNameCountryChatRoom = findViewById(R.id.tvNameCountryChatRoom);
        imgvSendImageMessage = findViewById(R.id.imgvSendImageMessage);
        // Forces the image-send button visible, whatever the layout declares.
        imgvSendImageMessage.setVisibility(View.VISIBLE);
    }

    /**
     * push() creates the key on the client. The same key is reused under the other user's path, so
     * both copies of one message share an id, and seenmsg relies on that.
     */
    private void sendMessage(String message, String type) {

        DatabaseReference dbrefRef = dbrefMyChat.push();
        final String pushid = dbrefRef.getKey();
        DatabaseReference dbrefHis = dbrefHischat.child(pushid);

        dbrefRef.child("from").setValue(userID);
        dbrefRef.child("message").setValue(message);
        // ServerValue.TIMESTAMP is replaced by the server's epoch milliseconds when the write
        // lands.
        dbrefRef.child("msgTimeAgo").setValue(ServerValue.TIMESTAMP);
        dbrefRef.child("type").setValue(type);
        // Only the sender's copy starts with seen "false". The recipient's copy gets its seen
        // field only when seenmsg writes it.
        dbrefRef.child("seen").setValue("false");

        dbrefHis.child("from").setValue(userID);
        dbrefHis.child("message").setValue(message);
        dbrefHis.child("msgTimeAgo").setValue(ServerValue.TIMESTAMP);
        dbrefHis.child("type").setValue(type);

        // Scrolls toward the item count, one past the current last index. The observer registered
        // next scrolls to the inserted row once it actually appears.
        rcvMessages.smoothScrollToPosition(rcvMessages.getAdapter().getItemCount());
        chatRecyclerAdapte.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Only this message's insert is wanted: the observer then leaves.
                chatRecyclerAdapte.unregisterAdapterDataObserver(this);
                // For example, with 10 rows already shown, the new row arrives at positionStart 10
                // and the count becomes 11, so messageCount is 10. If the last fully visible row
                // is 9, the user was at the bottom and the list jumps to 10. If it is 5, the user
                // had scrolled up and is left there.
                int messageCount = chatRecyclerAdapte.getItemCount() - 1;
                int lastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // NO_POSITION means no row is fully visible, such as an empty list, so the list
                // always scrolls in that case.
                if (lastVisiblePosition == RecyclerView.NO_POSITION || (positionStart >= (messageCount) &&
                        lastVisiblePosition == (positionStart - 1))) {
                    rcvMessages.scrollToPosition(positionStart);
                }
            }
        });


        // Both sides' Messaging entries get the same server time for this exchange.
        dbMessagingHis.child("TimeAgo").setValue(ServerValue.TIMESTAMP);
        dbMessagingMy.child("TimeAgo").setValue(ServerValue.TIMESTAMP);

        // Cleared only after all writes have been queued, because the text was already copied into
        // message.
        edtMessage.setText("");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new adapter is built on every start. It pairs with cleanup() in onStop, so only one
        // adapter listens at a time.
        firebaseRecyclerview();

    }

    /**
     * Marks the recipient-side copy with this key as seen. The key matches because sendMessage
     * wrote both copies under one push id.
     */
    private void seenmsg(final String pushKey) {
        dbrefHischat.child(pushKey).child("seen").setValue("true");
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart builds a new adapter, so the one shown until now stops listening.
        chatRecyclerAdapte.cleanup();
    }

    private void firebaseRecyclerview(){
        // Uses the FirebaseUI constructor taking model class, row layout, holder class and the
        // query. The adapter mirrors the children of dbrefMyChat in key order.
        chatRecyclerAdapte = new FirebaseRecyclerAdapter<Chat, chatViewHolder>
                (
                        Chat.class,
                        R.layout.pack_msg_chat,
                        chatViewHolder.class,
                        dbrefMyChat
                ) {
            @Override
            protected void populateViewHolder(final chatViewHolder holder, Chat model, int position) {
                // The row's database key, which is the shared push id of this message.
                final String push = getRef(position).getKey();
                // Runs on every bind, including rebinds after scrolling and rows the caller sent,
                // so the write repeats each time a row is shown.
                seenmsg(push);

                // The model argument is ignored; the node is read again once, and each field goes
                // through String.valueOf, so a missing field becomes the text "null".
                dbrefMyChat.child(push).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        String message = String.valueOf(dataSnapshot.child("message").getValue());
                        final String from = String.valueOf(dataSnapshot.child("from").getValue());
                        String typemsg = String.valueOf(dataSnapshot.child("type").getValue());
                        String seen = String.valueOf(dataSnapshot.child("seen").getValue());

                        // Both text views receive the message; the visibility settings below
                        // decide which one shows.
                        holder.setTxtMyOneMessage(message);
                        holder.setTextMyMessage(message);
                        // The image click targets are wired on every bind, whatever the type; the
                        // handler itself checks for "image".
                        onClickimageMsg(holder, typemsg, message);
                        // A fresh params object is made on each bind. The gravity set on it
                        // applies to every view that is handed this same object.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Two layouts are kept: one for any default language other than Arabic,
                        // and one for Arabic. The Arabic one places own text with LEFT gravity
                        // after giving the seen icon RIGHT.
                        if (!Locale.getDefault().getLanguage().equals("ar")){
                            if (from.equals(userID)) {
                                holder.imgvSeenMsg.setVisibility(View.VISIBLE);
                                // A missing seen field or "false" shows the plain bubble, and
                                // "true" shows the seen bubble. Any other value leaves whatever
                                // image the recycled row last held.
                                if (!dataSnapshot.hasChild("seen") || seen.equals("false")) {
                                    holder.imgvSeenMsg.setImageResource(R.mipmap.chat_bubble);
                                } else if (seen.equals("true")) {
                                    holder.imgvSeenMsg.setImageResource(R.mipmap.chat_bubble_seen);
                                }
                                // A message without a type field reads as "null", so the hasChild
                                // test makes such messages render as text.
                                if (typemsg.equals("text") || !dataSnapshot.hasChild("type")) {

                                    holder.txtMyOneMessage.setVisibility(View.VISIBLE);
                                    holder.tvMessage.setVisibility(View.GONE);
                                    holder.lyonlineusername.setVisibility(View.GONE);
                                    holder.myimgvMessage.setVisibility(View.GONE);
                                    holder.hisimgvMessage.setVisibility(View.GONE);
                                    layoutParams.gravity = Gravity.RIGHT;
                                    holder.txtMyOneMessage.setLayoutParams(layoutParams);
                                    holder.imgvSeenMsg.setLayoutParams(layoutParams);
                                } else {
                                    holder.setMyImagesMSG(message, ChatUserActivity.this);
                                    holder.txtMyOneMessage.setVisibility(View.GONE);
                                    holder.tvMessage.setVisibility(View.GONE);
                                    holder.lyonlineusername.setVisibility(View.GONE);
                                    holder.hisimgvMessage.setVisibility(View.GONE);
                                    layoutParams.gravity = Gravity.RIGHT;
                                    holder.txtMyOneMessage.setLayoutParams(layoutParams);
                                    holder.myimgvMessage.setVisibility(View.VISIBLE);
                                    holder.myimgvMessage.setLayoutParams(layoutParams);
                                    holder.imgvSeenMsg.setLayoutParams(layoutParams);

                                }

                            } else {
                                // Rows from the other user hide the seen icon and show the
                                // username bar, whose text arrives from the lookup further down.
                                holder.imgvSeenMsg.setVisibility(View.GONE);
                                if (typemsg.equals("text") || !dataSnapshot.hasChild("type")) {
                                    holder.txtMyOneMessage.setVisibility(View.GONE);
                                    holder.tvMessage.setVisibility(View.VISIBLE);
                                    holder.lyonlineusername.setVisibility(View.VISIBLE);
                                    holder.myimgvMessage.setVisibility(View.GONE);
                                    holder.hisimgvMessage.setVisibility(View.GONE);
                                } else {
                                    holder.sethisImagesMSG(message, ChatUserActivity.this);
                                    holder.txtMyOneMessage.setVisibility(View.GONE);
                                    holder.tvMessage.setVisibility(View.GONE);
                                    holder.lyonlineusername.setVisibility(View.VISIBLE);
                                    holder.myimgvMessage.setVisibility(View.GONE);
                                    holder.hisimgvMessage.setVisibility(View.VISIBLE);
                                }
                            }
                        }else {
                            // Arabic default locale: own rows set the seen icon first, then assign
                            // gravity to the message view.
                            if (from.equals(userID)) {
                                if (!dataSnapshot.hasChild("seen") || seen.equals("false")) {
                                    holder.imgvSeenMsg.setImageResource(R.mipmap.chat_bubble);
                                } else if (seen.equals("true")) {
                                    holder.imgvSeenMsg.setImageResource(R.mipmap.chat_bubble_seen);
                                }

                                holder.imgvSeenMsg.setVisibility(View.VISIBLE);
                                layoutParams.gravity = Gravity.RIGHT;
                                holder.imgvSeenMsg.setLayoutParams(layoutParams);
                                if (typemsg.equals("text") || !dataSnapshot.hasChild("type")) {

                                    holder.txtMyOneMessage.setVisibility(View.VISIBLE);
                                    holder.tvMessage.setVisibility(View.GONE);
                                    holder.lyonlineusername.setVisibility(View.GONE);
                                    holder.myimgvMessage.setVisibility(View.GONE);
                                    holder.hisimgvMessage.setVisibility(View.GONE);

                                    layoutParams.gravity = Gravity.LEFT;
                                    holder.txtMyOneMessage.setLayoutParams(layoutParams);

                                } else {
                                    holder.txtMyOneMessage.setVisibility(View.GONE);
                                    holder.tvMessage.setVisibility(View.GONE);
                                    holder.lyonlineusername.setVisibility(View.GONE);
                                    holder.myimgvMessage.setVisibility(View.VISIBLE);
                                    holder.hisimgvMessage.setVisibility(View.GONE);

                                    layoutParams.gravity = Gravity.LEFT;

                                    holder.txtMyOneMessage.setLayoutParams(layoutParams);
                                    holder.myimgvMessage.setLayoutParams(layoutParams);
                                    holder.setMyImagesMSG(message, ChatUserActivity.this);

                                }

                            } else {
                                holder.imgvSeenMsg.setVisibility(View.GONE);
                                if (typemsg.equals("text") || !dataSnapshot.hasChild("type")) {
                                    holder.txtMyOneMessage.setVisibility(View.GONE);
                                    holder.tvMessage.setVisibility(View.VISIBLE);
                                    holder.lyonlineusername.setVisibility(View.VISIBLE);
                                    holder.myimgvMessage.setVisibility(View.GONE);
                                    holder.hisimgvMessage.setVisibility(View.GONE);
                                } else {
                                    holder.sethisImagesMSG(message, ChatUserActivity.this);
                                    holder.txtMyOneMessage.setVisibility(View.GONE);
                                    holder.tvMessage.setVisibility(View.GONE);
                                    holder.lyonlineusername.setVisibility(View.VISIBLE);
                                    holder.myimgvMessage.setVisibility(View.GONE);
                                    holder.hisimgvMessage.setVisibility(View.VISIBLE);

                                }

                            }
                        }



                        // Looks up the sender's username under Users/<from> for every bound row,
                        // one read per bind.
                        dbrefUsers.child(from).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                String username = String.valueOf(dataSnapshot.child("username").getValue());
                                holder.setTvusername(username);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }

                        });
                        // Only the other user's name opens the profile dialog; tapping the
                        // caller's own name does nothing.
                        holder.tvusername.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!from.equals(userID)) {
                                    dialogUserProfile(from);
                                }

                            }
                        });

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            }


        };

        rcvMessages.setAdapter(chatRecyclerAdapte);

        // Runs right after attaching, when the adapter may not have received data yet. Later
        // arrivals are handled by the observer below.
        rcvMessages.getLayoutManager().scrollToPosition(rcvMessages.getAdapter().getItemCount());
        // Same bottom-follow rule as the observer in sendMessage, but it stays registered for the
        // adapter's lifetime. A new adapter from the next onStart replaces it.
        chatRecyclerAdapte.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int messageCount = chatRecyclerAdapte.getItemCount() - 1;
                int lastVisiblePosition = mLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisiblePosition == RecyclerView.NO_POSITION || (positionStart >= (messageCount) &&
                        lastVisiblePosition == (positionStart - 1))) {
                    rcvMessages.scrollToPosition(positionStart);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Either image view opens GrandPhotoActivity with the message text, which is the download URL,
     * passed as "uriimgv". This happens only for type "image".
     */
    private void onClickimageMsg(chatViewHolder holder, final String typemsg, final String uriimgv) {
        holder.myimgvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typemsg.equals("image")) {
                    Log.d(TAG, "onClick: image");
                    Intent intent = new Intent(ChatUserActivity.this, GrandPhotoActivity.class);
                    intent.putExtra("uriimgv", uriimgv);
                    startActivity(intent);
                }

            }
        });
        holder.hisimgvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typemsg.equals("image")) {
                    Intent intent = new Intent(ChatUserActivity.this, GrandPhotoActivity.class);
                    intent.putExtra("uriimgv", uriimgv);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Inflates a new dialog view on each call and hides its send button. The dialog is shown
     * before the profile data arrives, then filled by a single read of Users/<from>.
     */
    private void dialogUserProfile(final String from) {

        mViewInflate = getLayoutInflater().inflate(R.layout.customdialog, null);
        imgvUser = mViewInflate.findViewById(R.id.imgvUser);
        tvAge = mViewInflate.findViewById(R.id.tvAgeUser);
        tvCountry = mViewInflate.findViewById(R.id.tvCountryProfileUser);
        tvUsername = mViewInflate.findViewById(R.id.tvUsernameUser);
        btnSendMsg = mViewInflate.findViewById(R.id.btnSendMsg);
        imgvCloseUserProfile = mViewInflate.findViewById(R.id.imgvCloseUserProfile);
        btnSendMsg.setVisibility(View.GONE);

        final AlertDialog dialog = DialogUtils.CustomAlertDialog(mViewInflate, this).create();
        // Not cancelable, so the close icon is the only way to dismiss it.
        dialog.setCancelable(false);

        dialog.show();
        imgvCloseUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        dbrefUsers.child(from).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing username, thumb image, age or country makes getValue() return null and
                // toString() throw. The exception is logged and the dialog stays open with the
                // fields it had.
                try {
                    String username = dataSnapshot.child(String.valueOf(getString(R.string.fb_username))).getValue().toString();
                    final String image = dataSnapshot.child(String.valueOf(getString(R.string.fb_thumb_image))).getValue().toString();
                    String age = dataSnapshot.child(String.valueOf(getString(R.string.fb_age))).getValue().toString();
                    String country = dataSnapshot.child(String.valueOf(getString(R.string.fb_country))).getValue().toString();

                    tvAge.setText(age);
                    tvUsername.setText(username);
                    // Each listed stored value is swapped for a localized string resource; any
                    // other value is shown exactly as stored.
                    if (country.equals("Bilbao")){
                        tvCountry.setText(String.valueOf(getString(R.string.egy)));
                    }else if (country.equals("Madrid")){
                        tvCountry.setText(String.valueOf(getString(R.string.algeria)));
                    }else if (country.equals("C\u00e1diz")){
                        tvCountry.setText(String.valueOf(getString(R.string.sud)));
                    }else if (country.equals("Barcelona")){
                        tvCountry.setText(String.valueOf(getString(R.string.bahr)));
                    }else if (country.equals("Valencia")){
                        tvCountry.setText(String.valueOf(getString(R.string.como)));
                    }else if (country.equals("Seville")){
                        tvCountry.setText(String.valueOf(getString(R.string.dji)));
                    }else if (country.equals("M\u00e1laga")){
                        tvCountry.setText(String.valueOf(getString(R.string.irq)));
                    }else if (country.equals("Oviedo\u2013Gij\u00f3n\u2013Avil\u00e9s")){
                        tvCountry.setText(String.valueOf(getString(R.string.jord)));
                    }else if (country.equals("Alicante\u2013Elche")){
                        tvCountry.setText(String.valueOf(getString(R.string.kut)));
                    }else if (country.equals("Las Palmas")){
                        tvCountry.setText(String.valueOf(getString(R.string.leb)));
                    }else if (country.equals("Zaragoza")){
                        tvCountry.setText(String.valueOf(getString(R.string.lib)));
                    }else if (country.equals("Murcia\u2013Orihuela")){
                        tvCountry.setText(String.valueOf(getString(R.string.maur)));
                    }else if (country.equals("Tenerife")){
                        tvCountry.setText(String.valueOf(getString(R.string.mar)));
                    }else if (country.equals("Granada")){
                        tvCountry.setText(String.valueOf(getString(R.string.omar)));
                    }else if (country.equals("Palma")){
                        tvCountry.setText(String.valueOf(getString(R.string.pals)));
                    }else if (country.equals("Vigo")){
                        tvCountry.setText(String.valueOf(getString(R.string.qatar)));
                    }else if (country.equals("Cartagena")){
                        tvCountry.setText(String.valueOf(getString(R.string.saud)));
                    }else if (country.equals("San Sebasti\u00e1n")){
                        tvCountry.setText(String.valueOf(getString(R.string.syr)));
                    }else if (country.equals("Coru\u00f1a\u2013Oleiros")){
                        tvCountry.setText(String.valueOf(getString(R.string.sola)));
                    }else if (country.equals("Valladolid")){
                        tvCountry.setText(String.valueOf(getString(R.string.tun)));
                    }else {
                        tvCountry.setText(country);
                    }

                    // "imageDefault" marks a user with no picture, so the placeholder from the
                    // layout stays.
                    if (!image.equals("imageDefault")) {
                        // Tries Picasso's offline cache first. onError then loads the same URL
                        // again without the offline policy.
                        Picasso.get().load(image).
                                networkPolicy(NetworkPolicy.OFFLINE).
                                placeholder(R.drawable.placeholder_image).into(imgvUser, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                Picasso.get().load(image).placeholder(R.drawable.placeholder_image).into(imgvUser);

                            }
                        });
                    }

                } catch (Exception e) {
                    Log.d(TAG, "onDataChange user chat : " + e.getMessage());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick gives a result code other than RESULT_OK and is ignored.
        if (requestCode == SEND_PIC && resultCode == RESULT_OK) {
            Bitmap bitmap= ImagePickerr.getImageFromResult(this,resultCode, data);
            // Stored at messages_images/<userID>/<hisID>/<newRandom()>.jpg.
            final StorageReference filePath = storageReference.child("messages_images")
                    .child(userID).child(hisID).child(newRandom() + ".jpg");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Re-encodes the bitmap as JPEG at quality 75 before uploading the bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            byte[] byteArray = stream.toByteArray();
            UploadTask uploadTask = filePath.putBytes(byteArray);
            // Chains the upload to the download-URL request. Rethrowing a failed upload makes the
            // chained task fail, so no message is sent for it.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) {
                        throw task.getException();
                    }
                    return filePath.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        Uri downloadUrl = task.getResult();
                        if (downloadUrl != null) {
                            String url = downloadUrl.toString();
                            // The message text is the public download URL, and the type "image"
                            // makes rows load it with Picasso instead of showing text.
                            sendMessage(url, "image");
                        }
                    }
                }
            });

        }
    }

    /**
     * Builds a file name from currentdate with colons, dashes and spaces replaced by underscores,
     * then an underscore and a random number. For example, "yyyy-MM-dd HH:mm:ss" becomes
     * "yyyy_MM_dd_HH_mm_ss_1234567".
     */
    private String newRandom() {
        int outputRandom = random();
        String timestamp = currentdate;
        timestamp = timestamp.replace(':', '_');
        timestamp = timestamp.replace('-', '_');
        timestamp = timestamp.replace(' ', '_');
        timestamp += "_" + String.valueOf(outputRandom);
        return timestamp;
    }

    private int random() {
        ra = new Random();
        // Returns a value from 0 to 9999998; the bound 9999999 is exclusive.
        return ra.nextInt(9999999);

    }

    /**
     * Wraps one pack_msg_chat row. Text sits in tvMessage or txtMyOneMessage, and images in
     * myimgvMessage or hisimgvMessage, depending on the sender. populateViewHolder switches their
     * visibility on every bind.
     */
    public static class chatViewHolder extends RecyclerView.ViewHolder {
        TextView tvMessage,txtMyOneMessage,tvusername;
        LinearLayout lyonlineusername;
        RoundRectCornerImageView myimgvMessage,hisimgvMessage;
        View mView;
        ImageView imgvSeenMsg;


        public chatViewHolder(View view1) {
            super(view1);
            mView=view1;
            tvMessage =mView.findViewById(R.id.txtMyMessage);
            txtMyOneMessage =mView.findViewById(R.id.txtMyOneMessage);
            lyonlineusername=mView.findViewById(R.id.lyonlineusername);

            myimgvMessage =mView.findViewById(R.id.myimgvMessage);
            hisimgvMessage=mView.findViewById(R.id.hisimgvMessage);
            tvusername= mView.findViewById(R.id.tvnameUser);
            imgvSeenMsg=mView.findViewById(R.id.imgvSeenMsg);

        }

        public void setTextMyMessage(String message) {
            tvMessage.setText(message);
        }

        public void setTxtMyOneMessage(String message) {
            txtMyOneMessage.setText(message);
        }

        public void setTvusername(String username) {
            tvusername.setText(username);
        }

        /**
         * Loads the caller's own image URL into myimgvMessage. On a load error it shows only the
         * placeholder drawable.
         */
        public void setMyImagesMSG(final String mMessage, final Context context) {
            Picasso.get().load(mMessage).placeholder(R.drawable.placeholder_image).into(myimgvMessage, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError(Exception e) {
                    Picasso.get().load(R.drawable.placeholder_image).into(myimgvMessage);}
            });
        }
        /**
         * Loads the other user's image URL into hisimgvMessage. On a load error it requests the
         * same URL once more, with the placeholder shown.
         */
        public void sethisImagesMSG(final String mMessage, final Context context) {
            Picasso.get().load(mMessage).placeholder(R.drawable.placeholder_image).into(hisimgvMessage, new Callback() {
                @Override
                public void onSuccess() {
                }
                @Override
                public void onError(Exception e) {
                    Picasso.get().load(mMessage).placeholder(R.drawable.placeholder_image).into(hisimgvMessage);
                }
            });
        }

    }
}
