/*
 * Lets the signed-in user search other users by username prefix in the Firebase users node,
 * listing matches in a paged RecyclerView. Tapping a row opens a profile dialog, or the settings
 * screen for the user's own row. Each text change or "show more" click calls firebaseAdapter,
 * which builds a query and a FirebaseRecyclerAdapter. That adapter's rows are filled by
 * displayUserView and wired up by onClickUserView. The scroll listener decides when the show-more
 * button appears, using the page counters that the button's click advances. Views must be looked
 * up in onCreate before the listeners and adapter use them, and the adapter is cleaned up when
 * replaced and in onDestroy.
 */
package com.galrezo.amigochat.MAIN;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.galrezo.amigochat.CHAT.ChatUserActivity;
import com.galrezo.amigochat.FIREBASE.FirebaseMethods;
import com.galrezo.amigochat.MODELS.User;
import com.galrezo.amigochat.R;
import com.galrezo.amigochat.UTILS.DialogUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class SearchbyUsernameActivity extends AppCompatActivity {

    //Widgets
    private RecyclerView rclvSearchFriends;
    /**
     * Its text is the username prefix being searched; when the text becomes empty the list is
     * hidden and no query is run.
     */
    private EditText edtSearch;
    private TextView tvWaitload;
    private ProgressBar prbSearchUsername;
    /**
     * Looked up in onCreate rather than in widgets(); its visibility is set on every scroll event
     * and on every click.
     */
    private Button btnSHowMore;
    //======================
    //Firebase
    private FirebaseMethods methods;
    /**
     * The one adapter attached to the list; null until the first non-empty search, then swapped
     * for a new one by each firebaseAdapter call.
     */
    private FirebaseRecyclerAdapter<User, UsersViewHolder> firebaseRecyclerAdapte;
    //======================
    //Bar
    private Toolbar toolbarSearch;
    //=======
    //User details
    private String idUser;
    //=======
    //Counter
    private int nextPage = 2;
    /**
     * index counts the pages shown, and nextPage is the multiplier for the next show-more request.
     * Only the show-more click changes them, so typing a new search text keeps their current
     * values.
     */
    private int index = 1;
    //Limit
    private int numberuser  = 10;
    //====
    private LinearLayoutManager mLayoutManager;
    /**
     * Position of the last row of a 10-row page (positions 0 to 9), multiplied by index to find
     * later page edges. Being static, it is shared by every instance of this activity.
     */
    private static int calcNumberItems = 9;
    /**
     * Grows by one per show-more click, adding a second trigger position that moves one row
     * further along with each page.
     */
    private int edgeOffset = 0;
    //Context
    private Context mContext;
    //=================
    //Dialog
    private View mViewInflate;
    /**
     * Dialog views are reassigned on every dialogUserProfile call, so these fields always refer to
     * the most recently built dialog.
     */
    private ImageView imgvUser;
    private TextView tvAge;
    private TextView tvCountryProfileUser;
    private TextView tvUsername;
    private Button btnSendMsg;
    private ImageView imgvCloseUserProfile;
  //=============
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchby_username);

        //Firebase
        methods = new FirebaseMethods();
        //User ID
        idUser = methods.getmAuth().getUid();
        //Context
        mContext = this;
        //Widgets
        widgets();
        // Both views must exist before the scroll and click listeners below touch them.
        btnSHowMore = findViewById(R.id.btnSHowMoreSearch);
        tvWaitload = findViewById(R.id.tvWaitloadSearch);
        //Recyclerview
        setupRecyclerView();

        // Only a downward scroll (dy > 0) can show the button; any upward or still scroll hides
        // it, as does a last visible row that is not on a page edge.
        rclvSearchFriends.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    int pos = mLayoutManager.findLastVisibleItemPosition();
                    // Shows "show more" only when the last visible row hits a page edge: with
                    // index 1 and edgeOffset 0 that is row 9; after one click, rows 18 or 19; after
                    // two, rows 27 or 29.
                    if (pos == calcNumberItems*index || pos == calcNumberItems*index+edgeOffset) {
                        Log.v("...", " Reached Last Item");
                        btnSHowMore.setVisibility(View.VISIBLE);
                    } else {
                        btnSHowMore.setVisibility(View.GONE);
                    }
                } else {
                    btnSHowMore.setVisibility(View.GONE);
                }
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-empty change runs a fresh query capped at numberuser (10) rows, however
                // many pages were loaded before. Empty text hides the list and the spinner but
                // leaves the old adapter attached.
                if (!s.toString().isEmpty()){
                    rclvSearchFriends.setVisibility(View.VISIBLE);
                    firebaseAdapter(s.toString(), numberuser);
                }else {
                    rclvSearchFriends.setVisibility(View.GONE);
                    prbSearchUsername.setVisibility(View.GONE);
                }
            }
        });

        btnSHowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvWaitload.setVisibility(View.VISIBLE);
                // Worked example: the first click asks for 10*2 = 20 users and nextPage becomes 3,
                // so the second click asks for 30. Meanwhile index and edgeOffset move the scroll
                // trigger to rows 18 or 19.
                firebaseAdapter(edtSearch.getText().toString(), numberuser*nextPage);
                nextPage+=1;
                index +=1;
                edgeOffset +=1;
                // Hidden at once, so one page edge allows only one request until the user scrolls
                // to the next edge.
                btnSHowMore.setVisibility(View.GONE);
            }
        });

        setupToolbar();

    }



    //Back button
    private void setupToolbar() {
        toolbarSearch = findViewById(R.id.toolbarSearchUsername);
        // setSupportActionBar must run first so that getSupportActionBar returns this toolbar's
        // bar for setting the title and the up arrow.
        setSupportActionBar(toolbarSearch);
        getSupportActionBar().setTitle(getString(R.string.search));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    //=========================

    //Recyclerview
    private void setupRecyclerView(){
        // Fixed size lets the list skip relayout of itself when rows change. The 20-view cache
        // keeps recently scrolled-off rows bound, so they come back without being rebound.
        rclvSearchFriends.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        rclvSearchFriends.setLayoutManager(mLayoutManager);
        rclvSearchFriends.setItemViewCacheSize(20);
        rclvSearchFriends.setDrawingCacheEnabled(true);
        rclvSearchFriends.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
    //===================

    //Widgets
    private void widgets(){
        // Runs before setupRecyclerView in onCreate, which needs rclvSearchFriends to be set.
        edtSearch = findViewById(R.id.edtSearchbyUsername);
        rclvSearchFriends = findViewById(R.id.rcvSearchByUsername);
        prbSearchUsername = findViewById(R.id.prbSearchUsername);
    }
    //============

    //Firebase Adapter
    private void firebaseAdapter(String edtUsername, int numberusers){
        // startAt and endAt on the ordered username give the usernames that start with the typed
        // text. limitToFirst caps how many come back.
        Query query = methods.getDataUsers().
                orderByChild("username").
                startAt(edtUsername).endAt(edtUsername + "\uf8ff").limitToFirst(numberusers);
        // Each call builds a new adapter on a new query and replaces the one on the list, which
        // stops listening, so every keystroke or click starts a fresh load.
        if (firebaseRecyclerAdapte != null) {
            firebaseRecyclerAdapte.cleanup();
        }
        firebaseRecyclerAdapte = new FirebaseRecyclerAdapter<User, UsersViewHolder>
                (User.class, R.layout.layout_user_search_username, UsersViewHolder.class, query) {
            @Override
            protected void populateViewHolder(final UsersViewHolder viewHolder, final User model, int position) {
                // The key of the row's snapshot is the user id; it is handed to both the row
                // filler and the tap handler.
                final String user_id = getRef(position).getKey();
                displayUserView(user_id, viewHolder, model);
                //onClick listener
                onClickUserView(viewHolder, user_id, model);
            }
        };
        rclvSearchFriends.setAdapter(firebaseRecyclerAdapte);
        // The wait label shown by a show-more click is hidden as soon as the new adapter is
        // attached, not when its data arrives.
        tvWaitload.setVisibility(View.GONE);
        // Data arrives after this point, so the count only covers rows already loaded when the
        // adapter is set. The progress bar shows while that count is 0, until the query answers.
        if (rclvSearchFriends.getAdapter().getItemCount() > 0){
            prbSearchUsername.setVisibility(View.GONE);
        }else {
            prbSearchUsername.setVisibility(View.VISIBLE);
        }
        // A separate one-time read of the same query hides the progress bar once results come
        // back, even when there are none. A cancelled read leaves the bar as it is.
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                prbSearchUsername.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers leaving the screen before any search has run.
        if (firebaseRecyclerAdapte != null) {
            firebaseRecyclerAdapte.cleanup();
        }
    }
    //=====================

    //User profile dialog
    private void dialogUserProfile(final String from, final User user){
        // Inflated anew on every call with no parent, so each dialog gets its own views, and the
        // fields above are overwritten with them.
        mViewInflate = getLayoutInflater().inflate(R.layout.customdialog, null);
        imgvUser = mViewInflate.findViewById(R.id.imgvUser);
        tvAge = mViewInflate.findViewById(R.id.tvAgeUser);
        tvCountryProfileUser = mViewInflate.findViewById(R.id.tvCountryProfileUser);
        tvUsername = mViewInflate.findViewById(R.id.tvUsernameUser);
        btnSendMsg = mViewInflate.findViewById(R.id.btnSendMsg);
        imgvCloseUserProfile = mViewInflate.findViewById(R.id.imgvCloseUserProfile);

        btnSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent conversation = new Intent(mContext, ChatUserActivity.class);
                // The tapped user's id is passed to the chat screen under "userIDvisited"; the
                // dialog stays open underneath.
                conversation.putExtra("userIDvisited", from);
                startActivity(conversation);
            }
        });

        final AlertDialog alertDialog = DialogUtils.CustomAlertDialog(mViewInflate, this).create();
        // Not cancelable, so the back key and outside taps do not close it; only the close image
        // below dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.show();

        imgvCloseUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });


        // Fields are filled from the passed User, not from dataSnapshot. The one-time read only
        // starts the fill.
        methods.getDataUsers().child(from).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Any exception, such as a null field, is logged, leaving the rest of the dialog
                // unfilled from that point on.
                try{
                    final String username = user.getUsername();
                    final String image = user.getThumb_image();
                    final String age = user.getAge();
                    final String country = user.getCountry();

                    tvAge.setText(age);
                    tvUsername.setText(username);

                    // Known city names stored in country are shown as the matching string
                    // resource; any other value is shown as stored. A null country throws here and
                    // is caught below.
                    if (country.equals("Bilbao")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.egy)));
                    }else if (country.equals("Madrid")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.algeria)));
                    }else if (country.equals("Cádiz")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.sud)));
                    }else if (country.equals("Barcelona")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.bahr)));
                    }else if (country.equals("Valencia")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.como)));
                    }else if (country.equals("Seville")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.dji)));
                    }else if (country.equals("Málaga")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.irq)));
                    }else if (country.equals("Oviedo–Gijón–Avilés")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.jord)));
                    }else if (country.equals("Alicante–Elche")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.kut)));
                    }else if (country.equals("Las Palmas")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.leb)));
                    }else if (country.equals("Zaragoza")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.lib)));
                    }else if (country.equals("Murcia–Orihuela")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.maur)));
                    }else if (country.equals("Tenerife")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.mar)));
                    }else if (country.equals("Granada")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.omar)));
                    }else if (country.equals("Palma")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.pals)));
                    }else if (country.equals("Vigo")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.qatar)));
                    }else if (country.equals("Cartagena")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.saud)));
                    }else if (country.equals("San Sebastián")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.syr)));
                    }else if (country.equals("Coruña–Oleiros")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.sola)));
                    }else if (country.equals("Valladolid")){
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.tun)));
                    }else {
                        tvCountryProfileUser.setText(country);
                    }

                    // When the thumb is "imageDefault", nothing is loaded and the image view keeps
                    // whatever the layout gives it. Otherwise the cached copy is tried first, with
                    // no network.
                    if (!image.equals("imageDefault")){
                        Picasso.get().load(image).networkPolicy(NetworkPolicy.OFFLINE)
                                .placeholder(R.drawable.placeholder_image).into(imgvUser, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // Only reached when the offline-only load fails, such as when
                                // nothing is cached; this second load may use the network.
                                Picasso.get().load(image)
                                        .placeholder(R.drawable.placeholder_image).into(imgvUser);
                            }
                        });
                    }
                }catch (Exception e){
                    Log.d("SearchbyUsername", "dialogUserProfile: " + e.getMessage());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    //========================

  //RecyclerView View
    public static class UsersViewHolder extends RecyclerView.ViewHolder{
        /**
         * Root view of the row, kept so the setters can find child views and onClickUserView can
         * attach the tap listener.
         */
        View mView;
        private TextView tvSex;
        private TextView username;

        public UsersViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * Each setter looks its view up on every call instead of holding it from the constructor.
         */
        public void setSex(String sex){
            tvSex = mView.findViewById(R.id.tvSexUserSearchUsername);
            tvSex.setText(sex);
        }

        public void setUsername(String val){
            username = mView.findViewById(R.id.tvUsernameSearchUsername);
            username.setText(val);
        }

        public void setUserImage(String thumb_image, Context ctx){
            CircleImageView circleImageView = mView.findViewById(R.id.imgProfileUsernameSearchUsername);
            // Loads the thumb URL from the network or Picasso's cache, showing the placeholder
            // until it arrives.
            Picasso.get().load(thumb_image).placeholder(R.drawable.placeholder_image).into(circleImageView);
        }

    }
    //=================

    //Recyclerview view
    private void displayUserView(final String userIDvisited, final UsersViewHolder viewHolder, final User model){
        // The one-time read only triggers the fill; the row's values come from the adapter's
        // model, not from dataSnapshot. So each bind costs one extra read of that user's node.
        methods.getDataUsers().child(userIDvisited).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String thumb_image = model.getThumb_image();
                String sex = model.getSex();
                String username = model.getUsername();

                viewHolder.setUserImage(thumb_image, mContext);
                // Any value other than exactly "Man" shows the woman label; a null sex throws
                // NullPointerException inside the callback.
                if(sex.equals("Man")){
                    viewHolder.setSex(getString(R.string.man));
                }else viewHolder.setSex(getString(R.string.woman));
                viewHolder.setUsername(username);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    //==================

    //onClick listener
    private void onClickUserView(final UsersViewHolder viewHolder, final String user_id, final User model){
        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The signed-in user's own row opens SettingActivity instead of the profile
                // dialog.
                if(user_id.equals(idUser)){
                    Intent changeIntent = new Intent(SearchbyUsernameActivity.this, SettingActivity.class);
                    startActivity(changeIntent);
                }else {
                    dialogUserProfile(user_id, model);
                }
            }
        });
    }
    //=================
}
