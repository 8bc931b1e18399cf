/*
 * Runs one city chat room on Firebase Realtime Database. The "number_country" extra picks a city
 * name, and that name keys both ChatRoom and SignUPChatRoom. On create, the activity marks the
 * signed-in user active in the room's SignUPChatRoom list and wires the views. On each start it
 * builds a FirebaseRecyclerAdapter over ChatRoom/<city>/<own uid>, which is this user's own copy
 * of the room. Sending pushes the message into that copy, then reads the member list once and
 * writes the same push key into every member's copy. Tapping another sender's name opens a profile
 * dialog whose button starts ChatUserActivity.
 */
package com.galrezo.amigochat.CHAT;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galrezo.amigochat.FIREBASE.FirebaseMethods;
import com.galrezo.amigochat.MODELS.Chat;
import com.galrezo.amigochat.MODELS.User;
import com.galrezo.amigochat.R;
import com.galrezo.amigochat.UTILS.DialogUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class ChatRoomActivity extends AppCompatActivity {

    private RecyclerView rcvMessages ;
    /**
     * dbrefMyChat points at ChatRoom/<city>/<uid>, the message list the adapter shows.
     * dbrefSignUPChatRoom first points at this user's "active" flag; sendToSignupChatRoom later
     * reassigns it to the SignUPChatRoom root.
     */
    private DatabaseReference dbrefMyChat, dbrefSignUPChatRoom;
    /**
     * userID is the signed-in uid taken from FirebaseMethods. nameCountry is set only by the index
     * chain in onCreate, so it stays null for any index outside 0 to 19.
     */
    private String userID, nameCountry;
    private DatabaseReference dbrefUsers;
    private TextView tvNameCountry;
    private FirebaseMethods methods;
    private EditText edtMessage;
    /**
     * A new adapter is built on each onStart, and onStop calls cleanup on whichever one is
     * current.
     */
    private FirebaseRecyclerAdapter<Chat, ChatRoomActivity.chatViewHolder> chatRecyclerAdapte;
    private LinearLayoutManager mLayoutManager;
    /**
     * Raw text from the launching intent, parsed in every branch of the chain in onCreate.
     */
    private String number_country;
    private DatabaseReference datarefPAYMENT;
    private ImageView imgvSend,imgvSendImageMessage;
    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
            // The extra must be present and hold a decimal integer. Integer.parseInt throws
            // NumberFormatException on null or non-numeric text, and that happens before any
            // database reference is built.
            number_country = getIntent().getStringExtra("number_country");

        datarefPAYMENT = FirebaseDatabase.getInstance().getReference().child("PaymentSTATE");
        methods = new FirebaseMethods();
        rcvMessages = findViewById(R.id.rclViewMessages);
        // Declares that adapter changes don't change the RecyclerView's own size, so inserts don't
        // force it to measure itself again.
        rcvMessages.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(ChatRoomActivity.this);
        rcvMessages.setLayoutManager(mLayoutManager);

        // Every database path below is built from this uid, so the activity expects a signed-in
        // user.
        userID = methods.getmAuth().getUid();

        dbrefUsers = FirebaseDatabase.getInstance().getReference().child("Users");



        // The city names become database keys under ChatRoom and SignUPChatRoom. Accents and en
        // dashes must match exactly, or users land in different rooms. The same strings are
        // compared in widgets and dialogUserProfile.
        if (Integer.parseInt(number_country) == 0)
        {
            // Index 0 maps to the first name. Each branch parses the same extra again. An index
            // outside 0 to 19 matches no branch and leaves nameCountry null; widgets then calls
            // nameCountry.equals, which throws NullPointerException on null.
            nameCountry = "Madrid";
        }else if (Integer.parseInt(number_country) == 1)
        {
            nameCountry = "Barcelona";
        }else if (Integer.parseInt(number_country) == 2)
        {
            nameCountry = "Valencia";
        }else if (Integer.parseInt(number_country) == 3)
        {
            nameCountry = "Seville";
        }else if (Integer.parseInt(number_country) == 4)
        {
            nameCountry = "Bilbao";
        }else if (Integer.parseInt(number_country) == 5)
        {
            nameCountry = "M\u00e1laga";
        }else if (Integer.parseInt(number_country) == 6)
        {
            nameCountry = "Oviedo\u2013Gij\u00f3n\u2013Avil\u00e9s";
        }else if (Integer.parseInt(number_country) == 7)
        {
            nameCountry = "Alicante\u2013Elche";
        }else if (Integer.parseInt(number_country) == 8)
        {
            nameCountry = "Las Palmas";
        }else if (Integer.parseInt(number_country) == 9)
        {
            nameCountry = "Zaragoza";
        }else if (Integer.parseInt(number_country) == 10)
        {
            nameCountry = "Murcia\u2013Orihuela";
        }else if (Integer.parseInt(number_country) == 11)
        {
            nameCountry = "Tenerife";
        }else if (Integer.parseInt(number_country) == 12)
        {
            nameCountry = "Granada";
        }else if (Integer.parseInt(number_country) == 13)
        {
            nameCountry = "Palma";
        }else if (Integer.parseInt(number_country) == 14)
        {
            nameCountry = "Vigo";
        }else if (Integer.parseInt(number_country) == 15)
        {
            nameCountry = "Cartagena";
        }else if (Integer.parseInt(number_country) == 16)
        {
            nameCountry = "C\u00e1diz";
        }else if (Integer.parseInt(number_country) == 17)
        {
            nameCountry = "San Sebasti\u00e1n";
        }else if (Integer.parseInt(number_country) == 18)
        {
            nameCountry = "Coru\u00f1a\u2013Oleiros";
        }else if (Integer.parseInt(number_country) == 19)
        {
            nameCountry = "Valladolid";
        }



        // Each member's messages live under their own uid, so this reference covers only the
        // current user's copy of the room.
        dbrefMyChat = FirebaseDatabase.getInstance().getReference().child("ChatRoom").child(nameCountry).child(userID);

          // The path ends at this user's "active" child, and the string "true" is written there,
          // not a boolean. sendToSignupChatRoom iterates the uids under SignUPChatRoom/<city>, so
          // this write is what makes the user receive other members' messages. No method in this
          // class removes it.
          dbrefSignUPChatRoom = FirebaseDatabase.getInstance().getReference().child("SignUPChatRoom").child(nameCountry).child(userID).child("active");
        dbrefSignUPChatRoom.setValue("true");

        // widgets must run before onClick, which uses the views it looks up. Both need nameCountry
        // set first.
        widgets();
        onClick();




        // Reads Users/<uid> once after the views are wired. onCancelled is empty, so a failed read
        // passes silently.
        dbrefUsers.child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("CutPasteId")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                String remove_ADS   = String.valueOf(dataSnapshot.child("StateRemoveADS").getValue());
                remove_ADS.equals("false");

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });






    }

    /**
     * Relies on widgets having already assigned imgvSendImageMessage, imgvSend and edtMessage;
     * before that these fields are null. The image-send control is hidden on every create, so only
     * text can be sent.
     */
    private void onClick()
    {
        imgvSendImageMessage.setVisibility(View.GONE);

        imgvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String text = edtMessage.getText().toString();
                // Only empty text is skipped; whitespace-only text is not empty and is sent as
                // typed.
                if (!text.isEmpty())
                {
                    sendMessage(text);
                }
            }
        });

    }

    /**
     * Reads Users/<uid> once through FirebaseMethods.getDataUsers and maps it to User, taking its
     * purchase value into a local. DataSnapshot.getValue(Class) returns null when the node has no
     * data.
     */
    private void testPurchase(){

        methods.getDataUsers().child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                String getData = user.getPurchase();


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Looks up the input, send icon, title and image-send views, then picks the title's string
     * resource from nameCountry.
     */
    private void widgets()
    {
        edtMessage = findViewById(R.id.txtSendMessage);
        imgvSend = findViewById(R.id.imgBtnSend);

        tvNameCountry = findViewById(R.id.tvNameCountryChatRoom);

        imgvSendImageMessage = findViewById(R.id.imgvSendImageMessage);





        // The names compared here must equal the ones assigned in onCreate, escapes included. For
        // example, index 4 assigns "Bilbao", which selects R.string.egy. A name not in the list
        // shows the literal "None".
        if (nameCountry.equals("Bilbao"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.egy)));

        }else if (nameCountry.equals("Madrid"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.algeria)));
        }else if (nameCountry.equals("C\u00e1diz"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.sud)));

        }else if (nameCountry.equals("Barcelona"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.bahr)));

        }else if (nameCountry.equals("Valencia"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.como)));
        }else if (nameCountry.equals("Seville"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.dji)));
        }else if (nameCountry.equals("M\u00e1laga"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.irq)));
        }else if (nameCountry.equals("Oviedo\u2013Gij\u00f3n\u2013Avil\u00e9s"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.jord)));
        }else if (nameCountry.equals("Alicante\u2013Elche"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.kut)));
        }else if (nameCountry.equals("Las Palmas"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.leb)));
        }else if (nameCountry.equals("Zaragoza"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.lib)));
        }else if (nameCountry.equals("Murcia\u2013Orihuela"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.maur)));
        }else if (nameCountry.equals("Tenerife"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.mar)));
        }else if (nameCountry.equals("Granada"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.omar)));
        }else if (nameCountry.equals("Palma"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.pals)));
        }else if (nameCountry.equals("Vigo"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.qatar)));
        }else if (nameCountry.equals("Cartagena"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.saud)));
        }else if (nameCountry.equals("San Sebasti\u00e1n"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.syr)));
        }else if (nameCountry.equals("Coru\u00f1a\u2013Oleiros"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.sola)));
        }else if (nameCountry.equals("Valladolid"))
        {
            tvNameCountry.setText(String.valueOf(getString(R.string.tun)));
        }
        else
        {
            tvNameCountry.setText("None");
        }



    }
    /**
     * Writes to the sender's own copy first, so the new row appears in this screen without waiting
     * for the member read in sendToSignupChatRoom.
     */
    private void sendMessage(String new_message)
    {

        // push() makes a unique, time-ordered key on the client. Passing this key on means every
        // member's copy stores the message under the same key, and ChatRoom/<city>/<uid> lists
        // keep the send order.
        DatabaseReference newMessageRef = dbrefMyChat.push();
        String pushKey = String.valueOf(newMessageRef.getKey());

        // from and message go out as two separate setValue calls, not as one map.
        newMessageRef.child("from").setValue(userID);
        newMessageRef.child("message").setValue(new_message);


        // Scrolls to getItemCount(), which is one past the last index before the new row arrives.
        // It calls getAdapter(), so onStart must already have set the adapter.
        rcvMessages.smoothScrollToPosition(rcvMessages.getAdapter().getItemCount());
        // A one-shot observer for the row this send adds. It uses the same scroll rule as the
        // observer that firebaseRecyclerview keeps registered for the adapter's whole life.
        chatRecyclerAdapte.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Only this message's insert is wanted: the observer then leaves.
                chatRecyclerAdapte.unregisterAdapterDataObserver(this);
                // This count already includes the inserted rows. Example: 10 rows plus one insert
                // gives 11 with positionStart 10.
                int message_count = chatRecyclerAdapte.getItemCount();

                int last_visible_position = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // Scrolls only before the first layout (NO_POSITION), or when the insert is at the
                // end and the user was viewing the row just before it. Example: with 10 rows, an
                // insert at 10 gives a count of 11. If the last visible row is 9 it scrolls; if it
                // is 5 it stays.
                if (last_visible_position == RecyclerView.NO_POSITION || (positionStart >= message_count - 1 && last_visible_position == positionStart - 1)) {

                    rcvMessages.scrollToPosition(positionStart);
                }
            }
        });


        // The same push key goes to the fan-out, so the sender's own node is reached again there.
        sendToSignupChatRoom(pushKey,new_message);

    }

    /**
     * Reassigns dbrefSignUPChatRoom from this user's "active" flag to the room root, and reads the
     * room's members once, writing this message into each member's copy. Members who join later
     * don't get it.
     */
    private void sendToSignupChatRoom(String pushKey, String message)
    {


        dbrefSignUPChatRoom = FirebaseDatabase.getInstance().getReference().child("SignUPChatRoom");
        dbrefSignUPChatRoom.child(nameCountry).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Each child key under SignUPChatRoom/<city> is taken as a uid. The sender's own
                // uid is among them while its active flag exists, so the node written in
                // sendMessage gets the same two values written again.
                for (DataSnapshot member : dataSnapshot.getChildren()) {

                    String id = String.valueOf(member.getKey());

                    // The path is ChatRoom/<city>/<member uid>/<pushKey>, which is the node each
                    // member's adapter lists under dbrefMyChat.
                    DatabaseReference dRef = FirebaseDatabase.getInstance().getReference().child("ChatRoom").child(nameCountry).child(id).child(pushKey);
                    dRef.child("from").setValue(userID);
                    dRef.child("message").setValue(message);


                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Runs as soon as the read is requested, before onDataChange, so the input clears without
        // waiting for the fan-out.
        edtMessage.setText("");
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The adapter is rebuilt on every onStart, bound to dbrefMyChat; onStop stops the last one.
        firebaseRecyclerview();



    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the current adapter's listening on dbrefMyChat while the screen is hidden; the
        // next onStart builds a new one.
        chatRecyclerAdapte.cleanup();
    }

    /**
     * Builds a FirebaseRecyclerAdapter with the Chat model, the pack_msg_chatroom row layout, the
     * holder class and the dbrefMyChat query. It then sets the adapter on the list and adds a
     * scroll observer that stays registered.
     */
    private void firebaseRecyclerview()
    {


        chatRecyclerAdapte = new FirebaseRecyclerAdapter<Chat, ChatRoomActivity.chatViewHolder>
                (Chat.class,R.layout.pack_msg_chatroom,ChatRoomActivity.chatViewHolder.class, dbrefMyChat) {
            @Override
            protected void populateViewHolder(chatViewHolder viewHolder, Chat model, int position)
            {

                // Reads the message node again by key instead of using model, once each time a row
                // is bound; the adapter binds the row again when the message changes.
                final String key = getRef(position).getKey();

                dbrefMyChat.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // String.valueOf turns a missing child into the text "null". So a node
                        // without message shows "null", and a node without from never matches
                        // userID and is treated as someone else's.
                        String msg = String.valueOf(dataSnapshot.child("message").getValue());
                        String whoSendMessage = String.valueOf(dataSnapshot.child("from").getValue());


                        // Both bubbles get the same text; the visibility branches below show only
                        // one of them.
                        viewHolder.setTvmyMessageChatRoom(msg);
                        viewHolder.setTvtheyMessageChatRoom(msg);
                        // The sender's name is read once from Users/<from> each time the row is
                        // bound.
                        dbrefUsers.child(whoSendMessage).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                final String username = String.valueOf(dataSnapshot.child("username").getValue());
                                viewHolder.setTvusernameChatRoom(username);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });



                        //chat direction (Ltr - Rtl)
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Only the language code decides placement. "ar" puts the user's own
                        // bubble on the left; any other language puts it on the right. Other
                        // senders' bubbles keep the params from the row layout.
                        String direction = Locale.getDefault().getLanguage();



                        if (!direction.equals("ar"))
                        {

                            // Own messages hide the other side's bubble and the name row, so only
                            // other senders' messages show a name that can be tapped.
                            if (whoSendMessage.equals(userID))
                            {
                                viewHolder.tvMyMessageChatRoom.setVisibility(View.VISIBLE);
                                viewHolder.tvtheyMessageChatRoom.setVisibility(View.GONE);
                                viewHolder.lyonlineusernameChatRoom.setVisibility(View.GONE);

                                params.gravity = Gravity.RIGHT;
                                viewHolder.tvMyMessageChatRoom.setLayoutParams(params);
                            }
                            else
                            {
                                viewHolder.tvMyMessageChatRoom.setVisibility(View.GONE);
                                viewHolder.tvtheyMessageChatRoom.setVisibility(View.VISIBLE);
                                viewHolder.lyonlineusernameChatRoom.setVisibility(View.VISIBLE);

                            }
                        }
                        else
                        {
                            if (whoSendMessage.equals(userID))
                            {
                                viewHolder.tvMyMessageChatRoom.setVisibility(View.VISIBLE);
                                viewHolder.tvtheyMessageChatRoom.setVisibility(View.GONE);
                                viewHolder.lyonlineusernameChatRoom.setVisibility(View.GONE);
                                params.gravity = Gravity.LEFT;
                                viewHolder.tvMyMessageChatRoom.setLayoutParams(params);
                            }
                            else
                            {
                                viewHolder.tvMyMessageChatRoom.setVisibility(View.GONE);
                                viewHolder.tvtheyMessageChatRoom.setVisibility(View.VISIBLE);
                                viewHolder.lyonlineusernameChatRoom.setVisibility(View.VISIBLE);

                            }
                        }


                        // The listener is set again on every bind, so a recycled row always opens
                        // the profile of its current sender. Tapping a name on one of the user's
                        // own messages does nothing.
                        viewHolder.tvusernameChatRoom.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (!whoSendMessage.equals(userID))
                                {
                                    dialogUserProfile(whoSendMessage);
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
        // Right after setAdapter the count may still be 0, because rows arrive from the database
        // later. The observer below does the scrolling as they are inserted.
        rcvMessages.getLayoutManager().scrollToPosition(rcvMessages.getAdapter().getItemCount());

        // Runs the scroll check for every insert batch during this adapter's life, the initial
        // load included. While the list has not been laid out, the last visible position is
        // NO_POSITION, so the list jumps to each new row.
        chatRecyclerAdapte.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int message_count = chatRecyclerAdapte.getItemCount();

                int last_visible_position = mLayoutManager.findLastCompletelyVisibleItemPosition();
                if (last_visible_position == RecyclerView.NO_POSITION || (positionStart >= message_count - 1 && last_visible_position == positionStart - 1)) {

                    rcvMessages.scrollToPosition(positionStart);
                }
            }
        });


    }
    /**
     * Holds the two message bubbles, the sender name and the name row of one pack_msg_chatroom
     * row. It is public static with a single View constructor so that FirebaseRecyclerAdapter can
     * create it from the class passed in firebaseRecyclerview.
     */
    public static class chatViewHolder extends RecyclerView.ViewHolder
    {

        View mView;
        TextView tvtheyMessageChatRoom,tvMyMessageChatRoom,tvusernameChatRoom;
        LinearLayout lyonlineusernameChatRoom;
        public chatViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

            tvtheyMessageChatRoom = mView.findViewById(R.id.txttheyMessageChatRoom);
            tvMyMessageChatRoom = mView.findViewById(R.id.txtMyOneMessageChatRoom);
            tvusernameChatRoom = mView.findViewById(R.id.tvnameUserChatRoom);
            lyonlineusernameChatRoom = mView.findViewById(R.id.lyonlineusernameChatRoom);

        }



        public void setTvtheyMessageChatRoom(String message)
        {

            tvtheyMessageChatRoom.setText(message);
        }

        public void setTvmyMessageChatRoom(String message)
        {

            tvMyMessageChatRoom.setText(message);
        }
        public void setTvusernameChatRoom(String username)
        {


            tvusernameChatRoom.setText(username);
        }



    }



    /**
     * The dialog's views are held in fields and replaced on each dialogUserProfile call, so they
     * always refer to the most recently opened dialog.
     */
    private View mViewInflate;
    private ImageView imgvUser,imgvCloseUserProfile;
    private TextView tvAge,tvCountryProfileUser,tvUsername,tvRelationShip;
    private Button btnSendMsg;
    @SuppressLint({"SetTextI18n", "CutPasteId"})
    private void dialogUserProfile(String from)
    {

        // Inflating with a null parent drops the root's layout params; the AlertDialog built below
        // supplies the container.
        mViewInflate = getLayoutInflater().inflate(R.layout.customdialog,null);



        imgvUser = mViewInflate.findViewById(R.id.imgvUser);
        tvAge = mViewInflate.findViewById(R.id.tvAgeUser);
        tvCountryProfileUser = mViewInflate.findViewById(R.id.tvCountryProfileUser);
        tvUsername = mViewInflate.findViewById(R.id.tvUsernameUser);
        btnSendMsg = mViewInflate.findViewById(R.id.btnSendMsg);

        imgvCloseUserProfile = mViewInflate.findViewById(R.id.imgvCloseUserProfile);
        // Opens a one-to-one chat, passing the sender's uid as "userIDvisited". This click does
        // not dismiss the dialog, so the dialog is still showing when the user returns.
        btnSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent chat = new Intent(ChatRoomActivity.this,ChatUserActivity.class);
                chat.putExtra("userIDvisited",from);
                startActivity(chat);

            }
        });



        AlertDialog dialog = DialogUtils.CustomAlertDialog(mViewInflate,ChatRoomActivity.this).create();
        // Back presses and taps outside don't close the dialog; the close icon wired below is the
        // dismiss path in this code.
        dialog.setCancelable(false);
        dialog.show();

        imgvCloseUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        // The dialog is already showing and fills in when Users/<from> arrives. The child keys
        // come from string resources, so they must match the stored field names.
        dbrefUsers.child(from).addListenerForSingleValueEvent(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // All four children must exist. getValue() returns null for a missing child, and
                // toString() then throws before any view is filled.
                String username   = dataSnapshot.child(String.valueOf(getString(R.string.fb_username))).getValue().toString();
                String user_image = dataSnapshot.child(String.valueOf(getString(R.string.fb_thumb_image))).getValue().toString();
                String age= dataSnapshot.child(String.valueOf(getString(R.string.fb_age))).getValue().toString();
                String country = dataSnapshot.child(String.valueOf(getString(R.string.fb_country))).getValue().toString();

                tvAge.setText(age);
                tvUsername.setText(username);

                // Known stored city names are shown through their string resources; any other
                // value is shown as stored.
                if (country.equals("Bilbao"))
                {

                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.egy)));
                }else if (country.equals("Madrid"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.algeria)));
                }else if (country.equals("C\u00e1diz"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.sud)));
                }else if (country.equals("Barcelona"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.bahr)));
                }else if (country.equals("Valencia"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.como)));
                }else if (country.equals("Seville"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.dji)));
                }else if (country.equals("M\u00e1laga"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.irq)));
                }else if (country.equals("Oviedo\u2013Gij\u00f3n\u2013Avil\u00e9s"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.jord)));
                }else if (country.equals("Alicante\u2013Elche"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.kut)));
                }else if (country.equals("Las Palmas"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.leb)));
                }else if (country.equals("Zaragoza"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.lib)));
                }else if (country.equals("Murcia\u2013Orihuela"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.maur)));
                }else if (country.equals("Tenerife"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.mar)));
                }else if (country.equals("Granada"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.omar)));
                }else if (country.equals("Palma"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.pals)));
                }else if (country.equals("Vigo"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.qatar)));
                }else if (country.equals("Cartagena"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.saud)));
                }else if (country.equals("San Sebasti\u00e1n"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.syr)));
                }else if (country.equals("Coru\u00f1a\u2013Oleiros"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.sola)));
                }else if (country.equals("Valladolid"))
                {
                    tvCountryProfileUser.setText(String.valueOf(getString(R.string.tun)));
                }

                else {

                    tvCountryProfileUser.setText(country);
                }


                // The stored value "imageDefault" keeps the layout's own image. Any other value is
                // loaded first from Picasso's cache only (NetworkPolicy.OFFLINE); onError then
                // loads the same URL again with the network allowed.
                if (!user_image.equals("imageDefault"))
                {
                    Picasso.get().load(user_image).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.placeholder_image).into(imgvUser, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {


                            Picasso.get().load(user_image).placeholder(R.drawable.placeholder_image).into(imgvUser);

                        }
                    });
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * Adds nothing to the base class, so the user's active flag and the adapter stay as they are
     * while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

    }
}
