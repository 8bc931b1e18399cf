/*
 * Shows other users in a three-column grid and lets the viewer open a profile, report that profile
 * or start a chat. On creation it reads the signed-in user's own record and turns it into a search
 * path: the user's country, the opposite sex and the user's age bracket. That path is queried
 * ordered by "number" and limited to a page size. Paging is driven by counters shared by the
 * scroll listener and the "show more" button, and each page rebuilds the adapter with a larger
 * limit. A filter dialog can replace the default query with an unpaged one for a chosen city, sex
 * and bracket. Each grid row then reads the full record under "Users" to fill its name, thumbnail
 * and premium badge.
 */
package com.galrezo.amigochat.MAIN;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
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

/**
 * The grid always holds one live adapter, usersOnlineRecyclerAdapteFilter. Building any new list
 * cleans up the adapter it replaces, so only the current query keeps listening.
 */
public class OnlineFragment extends Fragment {
    private String TAG;

    /**
     * Number of pages loaded so far, starting at 1. It multiplies the page size both for the
     * scroll test and for the position to scroll back to after a reload.
     */
    private int index = 1;
    /**
     * Page count the next "show more" tap asks for. The tap handler raises it together with index,
     * and the filter reset restores both, so it always equals index + 1.
     */
    private int nextPage = 2;
    /**
     * Zero-based position of the last row of the first page, one less than numberuser. Being
     * static, it is shared by every instance of this fragment.
     */
    private static int calcNumberItems = 49;
    /**
     * Page size. The query limit is a multiple of it, and it is static like calcNumberItems.
     */
    private static int numberuser = 50;
    private Button btnSHowMore;
    /**
     * Shown when a further page is requested. It is hidden once rows are inserted, or right away
     * when a whole list is swapped in.
     */
    private TextView tvWaitload;
    private int indexBTN = 1;
    /**
     * Stays equal to index - 1, because it starts at 0 with index 1 and every change to one is
     * made to the other. The scroll test adds it so the target lands on the last row of a page of
     * 50 * index rows.
     */
    private int edgeOffset = 0;
    /**
     * Kept as a field so the scroll listener can ask it for the last visible position.
     */
    private GridLayoutManager mLayoutManager;
    private DatabaseReference dbrefOnline;
    /**
     * The three dialog views are inflated again each time their dialog opens, so these always
     * point at the newest dialog.
     */
    private View view, mViewInflate, mViewInflateFilterUsers, mViewInflateReportuser;
    private int valueFive;
    private DatabaseReference dbCountrUsers;
    private RecyclerView rcUsersOnline;
    /**
     * Only usersOnlineRecyclerAdapteFilter is set by the paging and filter paths, and it is the
     * one cleaned up when the view is destroyed.
     */
    private FirebaseRecyclerAdapter<User, usersOnlineViewHolder> usersOnlineRecyclerAdapte, usersOnlineRecyclerAdapteFilter;

    /**
     * The filter dialog's current choices. Age is set when the dialog opens, while sex and country
     * are only set when Search is tapped.
     */
    private String country, age, sex;

    private AlertDialog alertDialogFilter;
    private RadioButton rbtnMen, rbtnWoman;
    private Spinner spCountry;
    private Button btnSearchFilter, btn18_24, btn25_35, btn36_46, btn47;
    private ImageView imgvCloseFiler, imgvReport;
    /**
     * When true, the filter button opens the filter dialog. After the dialog opens it becomes
     * false, so the next tap resets to the paged default list. Closing the dialog with its close
     * icon sets it back to true.
     */
    private boolean filter;
    private Button imgvFilerUsers;
    private ImageView imgvUser, imgvCloseUserProfile;
    private TextView tvAge, tvUsername, tvCountryProfileUser;
    private Button btnSendMsg;

    private FirebaseMethods method;
    private Query query;
    private DatabaseReference userdatabseRef;
    private DatabaseReference dbReportAbuseOfContent;
    /**
     * The uid is the key of the viewer's own record. It is also used to skip taps on the viewer's
     * own tile and as the parent key of the viewer's reports.
     */
    FirebaseUser currentUser;
    String idUser;


    private String ageCopet;


    public OnlineFragment() {
        // Required empty public constructor
    }

    /**
     * The page, the click handlers and the scroll listener are started only when someone is signed
     * in. With no user, the grid stays empty and neither button gets a listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_online, container, false);

        dbReportAbuseOfContent = FirebaseDatabase.getInstance().getReference().child("ReportAbuse");

        // widgets() looks up views inside view, so it has to run after the inflate above.
        widgets();
        method = new FirebaseMethods();
        // The button must be found before onClick() below attaches its listener to it.
        btnSHowMore = view.findViewById(R.id.btnSHowMore);
        tvWaitload = view.findViewById(R.id.tvWaitload);


        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser != null) {
            idUser = currentUser.getUid();
            userdatabseRef = FirebaseDatabase.getInstance().getReference().child("Users");
            // First page: 50 rows, matching the scroll target of 49.
            newUpdatefirebaseRecyclerview(numberuser);
            onClick();

            rcUsersOnline.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 0) { // only when scrolling down
                        // Position of the last row shown in the three-column grid, counted from 0
                        // across the whole list.
                        final int lastItem = mLayoutManager.findLastVisibleItemPosition();
                        // Each "show more" tap raises index and edgeOffset by one, so the second
                        // test equals 50 * index - 1, the last position of a page that holds 50 *
                        // index rows. Initially 49 * 1 + 0 = 49. After one tap 49 * 2 + 1 = 99,
                        // and after two 49 * 3 + 2 = 149. For index 1 both tests give 49.
                        if ((lastItem == calcNumberItems * index) || (lastItem == (calcNumberItems * index) + edgeOffset)) {
                            Log.v("...", " Reached Last Item");
                            // The button appears only while the exact last slot of a full page is
                            // on screen. If fewer rows match, for example 40, the last position is
                            // 39 and never reaches 49, so the button stays hidden.
                            btnSHowMore.setVisibility(View.VISIBLE);
                        } else
                            btnSHowMore.setVisibility(View.GONE);

                    } else {
                        // Scrolling up, or a scroll event with no vertical move, hides the button
                        // again.
                        btnSHowMore.setVisibility(View.GONE);
                    }
                }
            });


        }
        filter = true;
        return view;
    }

    /**
     * Attaches the filter toggle and the paging button. Both change the shared counters and the
     * filter flag.
     */
    private void onClick() {
        imgvFilerUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filter) {
                    setupCustomDialogFilerUsers();
                    filter = false;
                } else {
                    // Every paging counter goes back to its starting value before page one
                    // reloads, so the scroll test and the next page size start over from the first
                    // page.
                    index = 1;
                    numberuser = 50;
                    calcNumberItems = 49;

                    edgeOffset = 0;
                    nextPage = 2;
                    // Reloads the default query, which replaces any list the filter dialog loaded.
                    newUpdatefirebaseRecyclerview(numberuser);
                    filter = true;
                }
            }
        });
        btnSHowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvWaitload.setVisibility(View.VISIBLE);
                // Worked values: on the first tap, with index 1 and nextPage 2, this asks for a
                // limit of 100 and a scroll target of 50, the first row of the new page. The
                // counters then become index 2, nextPage 3 and edgeOffset 1, so the second tap
                // asks for 150 and 100. The arguments are computed before the increments below,
                // and the read they start completes later.
                newUpdatefirebaseRecyclerviewone(numberuser * nextPage, numberuser * index);
                nextPage++;
                index++;
                edgeOffset++;
                // The button stays hidden until the scroll listener sees the last slot of the
                // larger page.
                btnSHowMore.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (usersOnlineRecyclerAdapteFilter != null) {
            usersOnlineRecyclerAdapteFilter.cleanup();
        }
    }

    private void widgets() {
        rcUsersOnline = view.findViewById(R.id.rcUsersOnline);
        // Fixed size tells RecyclerView that changes to the adapter's contents do not change the
        // list's own size, so it can skip a layout pass on updates.
        rcUsersOnline.setHasFixedSize(true);

        // Three columns, vertical, in normal order. Positions fill each row left to right, so 50
        // rows make 16 full rows plus 2.
        mLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
        rcUsersOnline.setLayoutManager(mLayoutManager);


        imgvFilerUsers = view.findViewById(R.id.imgvFilerUsers);


    }


    /**
     * Builds a grid adapter for the given query with the same row binding as the two adapter
     * builders below. It stores the result in usersOnlineRecyclerAdapte.
     */
    private void firebaseRecyclerview(final Query query) {

        // FirebaseUI's older constructor takes the model class, row layout, holder class and
        // query, then calls populateViewHolder for each row of the query result.
        usersOnlineRecyclerAdapte = new FirebaseRecyclerAdapter<User, OnlineFragment.usersOnlineViewHolder>(User.class, R.layout.layout_item_online, OnlineFragment.usersOnlineViewHolder.class, query) {


            @Override
            protected void populateViewHolder(usersOnlineViewHolder viewHolder, User model, int position) {
                // The key of the row in the search result is used as the user id, both for the
                // full record read below and for the tap handler.
                final String list_user_id = getRef(position).getKey();

                // A single-value read. It fetches the record once and does not keep listening.
                userdatabseRef.child(list_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // If the record or any field read below is missing, the exception is
                        // caught here and the rest of this fill is skipped.
                        try {
                            final User usersdataGetOnline = dataSnapshot.getValue(User.class);

                            final String username = usersdataGetOnline.getUsername();
                            final String userimage = usersdataGetOnline.getThumb_image();
                            final String purchase = usersdataGetOnline.getPurchase();
                            viewHolder.setusername(username);
                            viewHolder.setUserImage(userimage, getContext());

                            // The badge is shown only when a "purchase" child exists and equals
                            // "true". It is hidden when the child is absent or equals "false". Any
                            // other value leaves the badge as it was.
                            if (dataSnapshot.hasChild("purchase")) {
                                if (!purchase.equals("false")) {
                                    if (purchase.equals("true")) {
                                        viewHolder.imgvBadgPremuim.setVisibility(View.VISIBLE);

                                    }

                                } else {
                                    viewHolder.imgvBadgPremuim.setVisibility(View.GONE);
                                }

                            } else {

                                viewHolder.imgvBadgPremuim.setVisibility(View.GONE);

                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                // Set on every bind without any check of the user's state.
                viewHolder.imgvUserOnline.setVisibility(View.VISIBLE);

                viewHolder.lyItemUsersOnline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the viewer's own tile does nothing.
                        if (!(list_user_id.equals(idUser))) {

                            dialogUserProfile(list_user_id,model);
                        }
                    }
                });

            }
        };
        rcUsersOnline.setAdapter(usersOnlineRecyclerAdapte);

    }

    /**
     * The dialog is shown at once, and its texts and image are filled in when the asynchronous
     * read of the visited user's record arrives. The from parameter is that user's id.
     */
    private void dialogUserProfile(final String from, User user) {


        mViewInflate = getLayoutInflater().inflate(R.layout.customdialog, null);

        tvAge = mViewInflate.findViewById(R.id.tvAgeUser);
        tvCountryProfileUser = mViewInflate.findViewById(R.id.tvCountryProfileUser);

        tvUsername = mViewInflate.findViewById(R.id.tvUsernameUser);
        btnSendMsg = mViewInflate.findViewById(R.id.btnSendMsg);
        imgvReport = mViewInflate.findViewById(R.id.imgvReport);
        imgvCloseUserProfile = mViewInflate.findViewById(R.id.imgvCloseUserProfile);
        imgvUser = mViewInflate.findViewById(R.id.imgvUser);

        imgvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report dialog opens on top of the profile dialog, which stays open.
                dialogReportuser(from);

            }
        });

        btnSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chat screen receives the visited user's id under the extra "userIDvisited".
                Intent intent = new Intent(getActivity(), ChatUserActivity.class);
                intent.putExtra("userIDvisited", from);
                startActivity(intent);

            }
        });
        AlertDialog alertDialog = DialogUtils.CustomAlertDialog(mViewInflate, getActivity()).create();
        // Non-cancelable, so the back key and touches outside do not close it. Only the close icon
        // below dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.show();
        imgvCloseUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        // A fresh read by id. The profile shows these fields as they are now, not as the grid row
        // bound them.
        method.getDataUsers().child(from).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);
                try {

                    final String username = user.getUsername();
                    final String image = user.getThumb_image();
                    final String age = user.getAge();
                    final String country = user.getCountry();

                    tvAge.setText(age);
                    tvUsername.setText(username);
                    // Each known stored value is shown through a string resource. Any value not
                    // listed here is shown exactly as stored.
                    if (country.equals("Bilbao")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.egy)));
                    } else if (country.equals("Madrid")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.algeria)));
                    } else if (country.equals("Cádiz")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.sud)));
                    } else if (country.equals("Barcelona")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.bahr)));
                    } else if (country.equals("Valencia")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.como)));
                    } else if (country.equals("Seville")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.dji)));
                    } else if (country.equals("Málaga")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.irq)));
                    } else if (country.equals("Oviedo–Gijón–Avilés")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.jord)));
                    } else if (country.equals("Alicante–Elche")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.kut)));
                    } else if (country.equals("Las Palmas")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.leb)));
                    } else if (country.equals("Zaragoza")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.lib)));
                    } else if (country.equals("Murcia–Orihuela")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.maur)));
                    } else if (country.equals("Tenerife")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.mar)));
                    } else if (country.equals("Granada")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.omar)));
                    } else if (country.equals("Palma")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.pals)));
                    } else if (country.equals("Vigo")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.qatar)));
                    } else if (country.equals("Cartagena")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.saud)));
                    } else if (country.equals("San Sebastián")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.syr)));
                    } else if (country.equals("Coruña–Oleiros")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.sola)));
                    } else if (country.equals("Valladolid")) {
                        tvCountryProfileUser.setText(String.valueOf(getString(R.string.tun)));
                    } else {
                        tvCountryProfileUser.setText(country);

                    }
                    // When the stored value is "imageDefault", nothing is loaded and the layout's
                    // own image stays.
                    if (!image.equals("imageDefault")) {
                        // Loads from Picasso's cache only, using NetworkPolicy.OFFLINE. The
                        // network is tried only from onError.
                        Picasso.get().load(image).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.user_profile).into(imgvUser, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // Try again online if cache failed
                                Picasso.get().load(image).placeholder(R.drawable.user_profile).into(imgvUser);
                            }
                        });

                    }
                } catch (Exception e) {
                    // TAG is declared but never assigned in this class, so it is still null here.
                    Log.d(TAG, "onDataChange: " + e.getMessage());

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * A report is written under ReportAbuse/<reporter uid>/<reported uid>. Reporting the same user
     * again overwrites that one entry rather than adding another.
     */
    private void dialogReportuser(final String fromuser) {
        mViewInflateReportuser = getLayoutInflater().inflate(R.layout.dialog_abusecontent, null);


        TextView btnSentReport = mViewInflateReportuser.findViewById(R.id.btnSentReport);
        TextView btnCancel = mViewInflateReportuser.findViewById(R.id.btnCancel);

        AlertDialog alertDialog = DialogUtils.CustomAlertDialog(mViewInflateReportuser, getActivity()).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        btnSentReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The write runs asynchronously. The dialog closes and the toast shows without
                // waiting for the write to finish.
                dbReportAbuseOfContent.child(idUser).child(fromuser).setValue("Abusive");
                alertDialog.dismiss();
                Toast.makeText(getActivity(), getString(R.string.send_succes), Toast.LENGTH_SHORT).show();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Used both for each default first page and for filter results. Unlike the paged builder, it
     * does not scroll and hides the wait label right away.
     */
    private void firebaseRecyclerviewFilerUser(Query query) {
        // The list shown until now stops listening before it is replaced.
        if (usersOnlineRecyclerAdapteFilter != null) {
            usersOnlineRecyclerAdapteFilter.cleanup();
        }
        // Row binding is the same as in firebaseRecyclerview: a one-time record read, the badge
        // rules and a profile dialog opened on tap.
        usersOnlineRecyclerAdapteFilter = new FirebaseRecyclerAdapter<User, usersOnlineViewHolder>(User.class, R.layout.layout_item_online, usersOnlineViewHolder.class, query) {


            @Override
            protected void populateViewHolder(usersOnlineViewHolder viewHolder, User model, int position) {

                final String list_user_id = getRef(position).getKey();

                userdatabseRef.child(list_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        try {
                            final User usersdataGetOnline = dataSnapshot.getValue(User.class);


                            final String username = usersdataGetOnline.getUsername();
                            final String userimage = usersdataGetOnline.getThumb_image();
                            final String purchase = usersdataGetOnline.getPurchase();

                            viewHolder.setusername(username);
                            viewHolder.setUserImage(userimage, getContext());

                            if (dataSnapshot.hasChild("purchase")) {
                                if (!purchase.equals("false")) {
                                    if (purchase.equals("true")) {
                                        viewHolder.imgvBadgPremuim.setVisibility(View.VISIBLE);

                                    }

                                } else {
                                    viewHolder.imgvBadgPremuim.setVisibility(View.GONE);
                                }

                            } else {

                                viewHolder.imgvBadgPremuim.setVisibility(View.GONE);

                            }
                        }catch (Exception e){}


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                viewHolder.imgvUserOnline.setVisibility(View.VISIBLE);

                viewHolder.lyItemUsersOnline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(list_user_id.equals(idUser))) {

                            // The model argument is passed along, but dialogUserProfile reads the
                            // record again by id.
                            dialogUserProfile(list_user_id, model);
                        }
                    }
                });


            }
        };
        rcUsersOnline.setAdapter(usersOnlineRecyclerAdapteFilter);
        // Hidden as soon as the adapter is attached, without waiting for rows.
        tvWaitload.setVisibility(View.GONE);

    }

    /**
     * Each page builds a fresh adapter whose query has a larger limit. The whole list is reloaded
     * from position 0, and scrollPosition is where the view should land once rows arrive.
     */
    private void firebaseRecyclerviewFilerUserone(Query query, int scrollPosition) {
        if (usersOnlineRecyclerAdapteFilter != null) {
            usersOnlineRecyclerAdapteFilter.cleanup();
        }
        // Same row binding as the builder above. Only the scroll-back observer differs.
        usersOnlineRecyclerAdapteFilter = new FirebaseRecyclerAdapter<User, usersOnlineViewHolder>(User.class, R.layout.layout_item_online, usersOnlineViewHolder.class, query) {


            @Override
            protected void populateViewHolder(usersOnlineViewHolder viewHolder, User model, int position) {

                final String list_user_id = getRef(position).getKey();

                userdatabseRef.child(list_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        try{
                            final User usersdataGetOnline = dataSnapshot.getValue(User.class);


                            final String username = usersdataGetOnline.getUsername();
                            final String userimage = usersdataGetOnline.getThumb_image();
                            final String purchase = usersdataGetOnline.getPurchase();

                            viewHolder.setusername(username);
                            viewHolder.setUserImage(userimage, getContext());

                            if (dataSnapshot.hasChild("purchase")) {
                                if (!purchase.equals("false")) {
                                    if (purchase.equals("true")) {
                                        viewHolder.imgvBadgPremuim.setVisibility(View.VISIBLE);

                                    }

                                } else {
                                    viewHolder.imgvBadgPremuim.setVisibility(View.GONE);
                                }

                            } else {

                                viewHolder.imgvBadgPremuim.setVisibility(View.GONE);

                            }
                        }catch (Exception e){}


                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
                viewHolder.imgvUserOnline.setVisibility(View.VISIBLE);

                viewHolder.lyItemUsersOnline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(list_user_id.equals(idUser))) {

                            dialogUserProfile(list_user_id, model);
                        }
                    }
                });


            }
        };
        rcUsersOnline.setAdapter(usersOnlineRecyclerAdapteFilter);
        // The scroll can only happen after rows exist, so it is done on insert rather than right
        // after setAdapter. It runs on every inserted range, including live updates from the
        // query, and each time it jumps back to scrollPosition and hides the wait label.
        usersOnlineRecyclerAdapteFilter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                rcUsersOnline.scrollToPosition(scrollPosition);
                tvWaitload.setVisibility(View.GONE);

            }
        });

    }


    /**
     * A new filter dialog is built on each opening, so earlier choices are not kept. It starts
     * with the "18-24" bracket selected.
     */
    private void setupCustomDialogFilerUsers() {

        mViewInflateFilterUsers = getLayoutInflater().inflate(R.layout.customdialog_filer_users, null);

        btnSearchFilter = mViewInflateFilterUsers.findViewById(R.id.btnSearchFilerUsers);
        btn18_24 = mViewInflateFilterUsers.findViewById(R.id.btn18_24);
        btn25_35 = mViewInflateFilterUsers.findViewById(R.id.btn25_35);
        btn36_46 = mViewInflateFilterUsers.findViewById(R.id.btn36_46);
        btn47 = mViewInflateFilterUsers.findViewById(R.id.btn47);

        rbtnMen = mViewInflateFilterUsers.findViewById(R.id.rMenFilter);
        rbtnWoman = mViewInflateFilterUsers.findViewById(R.id.rbtnWoman);
        spCountry = mViewInflateFilterUsers.findViewById(R.id.spCountryfilerusers);
        imgvCloseFiler = mViewInflateFilterUsers.findViewById(R.id.imgvCloseFilerUser);

        remplirSpinnerCountry();

        // Both highlighting and the age value default to 18-24, so tapping Search without picking
        // a bracket searches that bracket.
        btn18_24.setBackgroundColor(getResources().getColor(R.color.colorOrange));
        age = "18-24";

        alertDialogFilter = DialogUtils.CustomAlertDialog(mViewInflateFilterUsers, getActivity()).create();
        alertDialogFilter.setCancelable(false);
        alertDialogFilter.show();

        // Restoring the flag makes the next tap on the filter button open the dialog again instead
        // of resetting the list.
        imgvCloseFiler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogFilter.dismiss();
                filter = true;
            }
        });

        // Each bracket button sets age and repaints all four buttons: the chosen one orange and
        // the rest white. This keeps exactly one bracket highlighted.
        btn18_24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age = "18-24";
                btn18_24.setBackgroundColor(getResources().getColor(R.color.colorOrange));

                btn25_35.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btn36_46.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btn47.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            }
        });
        btn25_35.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age = "25-35";
                btn25_35.setBackgroundColor(getResources().getColor(R.color.colorOrange));

                btn18_24.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btn36_46.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btn47.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            }
        });
        btn36_46.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age = "36-46";
                btn18_24.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btn25_35.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btn36_46.setBackgroundColor(getResources().getColor(R.color.colorOrange));

                btn47.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            }
        });
        btn47.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                age = "47-";
                btn18_24.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btn25_35.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btn36_46.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                btn47.setBackgroundColor(getResources().getColor(R.color.colorOrange));
            }
        });


        btnSearchFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finalClick();

            }
        });

    }

    /**
     * Maps the spinner position to the city key stored in the search tree. The order must match
     * the entries of R.array.countries. For example, position 4 gives "Bilbao". A position outside
     * 0 to 19 leaves country at its previous value.
     */
    private void finalClick() {
        selectionSex();
        int c = spCountry.getSelectedItemPosition();
        if (c == 0) {
            country = "Madrid";
        } else if (c == 1) {
            country = "Barcelona";
        } else if (c == 2) {
            country = "Valencia";
        } else if (c == 3) {
            country = "Seville";
        } else if (c == 4) {
            country = "Bilbao";
        } else if (c == 5) {
            country = "Málaga";
        } else if (c == 6) {
            country = "Oviedo–Gijón–Avilés";
        } else if (c == 7) {
            country = "Alicante–Elche";
        } else if (c == 8) {
            country = "Las Palmas";
        } else if (c == 9) {
            country = "Zaragoza";
        } else if (c == 10) {
            country = "Murcia–Orihuela";
        } else if (c == 11) {
            country = "Tenerife";
        } else if (c == 12) {
            country = "Granada";
        } else if (c == 13) {
            country = "Palma";
        } else if (c == 14) {
            country = "Vigo";
        } else if (c == 15) {
            country = "Cartagena";
        } else if (c == 16) {
            country = "Cádiz";
        } else if (c == 17) {
            country = "San Sebastián";
        } else if (c == 18) {
            country = "Coruña–Oleiros";
        } else if (c == 19) {
            country = "Valladolid";
        }

        // The flag stays false, so the next tap on the filter button returns to the default paged
        // list.
        queryFilerUsers(country, age, sex);
    }

    /**
     * The search path is getDataSearch()/country/sex/age. The dialog is dismissed right after the
     * new adapter is attached.
     */
    private void queryFilerUsers(String country, String age, String sex) {
        // The filter path uses the dialog's age key as is ("18-24", "25-35", "36-46" or "47-") and
        // applies no order or limit. Every matching row is loaded and paging is not involved.
        firebaseRecyclerviewFilerUser(method.getDataSearch().child(country).child(sex).child(age));
        alertDialogFilter.dismiss();
    }

    /**
     * "Man" is chosen only when the men radio is checked. Otherwise the choice is "Female", which
     * includes the case where neither is checked. Unchecking the other button keeps the pair
     * consistent. The filter searches this sex directly, whereas the default path searches the
     * opposite of the viewer's own.
     */
    void selectionSex() {
        if (rbtnMen.isChecked()) {
            sex = "Man";
            rbtnWoman.setChecked(false);
        } else {
            sex = "Female";
            rbtnMen.setChecked(false);
        }
    }

    /**
     * Spinner entries come from R.array.countries in that array's order, which finalClick relies
     * on.
     */
    private void remplirSpinnerCountry() {
        CharSequence[] countries = getResources().getTextArray(R.array.countries);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.spinner_item, countries);

        spCountry.setAdapter(adapter);

    }

    /**
     * Reads the viewer's own record and derives the bracket and the opposite sex. It then lists
     * the first number rows of that search branch through firebaseRecyclerviewFilerUser.
     */
    private void newUpdatefirebaseRecyclerview(int number) {
        method.getDataUsers().child(idUser).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);

                try {
                    String age = user.getAge();
                    String country = user.getCountry();
                    String sexe = user.getSex();
                    String ageResult;
                    // A non-numeric age throws here. The catch below then skips the load, and the
                    // grid keeps its current list.
                    final int age_ = Integer.parseInt(age);

                    // Any age up to 24 goes to "18-24", including ages under 18. Ages 25 to 35
                    // give "25-35", 36 to 46 give "36-46", and anything higher gives "47-". For
                    // example, 30 gives "25-35" and 16 gives "18-24".
                    if ((age_ < 18) || (age_ == 18) || ((age_ > 18) && (age_ <= 24))) {
                        ageResult = "18-24";
                    } else if ((age_ > 24) && ((age_ <= 35))) {
                        ageResult = "25-35";
                    } else if ((age_ > 35) && ((age_ <= 46))) {
                        ageResult = "36-46";
                    } else {
                        ageResult = "47-";
                    }
                    String sex;
                    // The viewer sees the opposite sex: "Man" maps to "Female", and every other
                    // value maps to "Man".
                    if (sexe.equals("Man")) {
                        sex = "Female";
                    } else {
                        sex = "Man";
                    }
                    // Children are ordered by their "number" child ascending, and limitToFirst
                    // keeps only the first number of them. The page size is therefore the count of
                    // rows kept from the start of that order.
                    Query query = method.getDataSearch().child(country).child(sex).child(ageResult).orderByChild("number").limitToFirst(number);

                    firebaseRecyclerviewFilerUser(query);
                } catch (Exception e) {
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Identical to newUpdatefirebaseRecyclerview except that it hands orderNumberItems to the
     * builder as the position to scroll to. For example, the first "show more" passes 100 rows and
     * position 50.
     */
    private void newUpdatefirebaseRecyclerviewone(int number, int orderNumberItems) {
        method.getDataUsers().child(idUser).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                User user = dataSnapshot.getValue(User.class);

                try {
                    String age = user.getAge();
                    String country = user.getCountry();
                    String sexe = user.getSex();
                    String ageResult;
                    final int age_ = Integer.parseInt(age);

                    if ((age_ < 18) || (age_ == 18) || ((age_ > 18) && (age_ <= 24))) {
                        ageResult = "18-24";
                    } else if ((age_ > 24) && ((age_ <= 35))) {
                        ageResult = "25-35";
                    } else if ((age_ > 35) && ((age_ <= 46))) {
                        ageResult = "36-46";
                    } else {
                        ageResult = "47-";
                    }
                    String sex;
                    if (sexe.equals("Man")) {
                        sex = "Female";
                    } else {
                        sex = "Man";
                    }
                    Query query = method.getDataSearch().child(country).child(sex).child(ageResult).orderByChild("number").limitToFirst(number);

                    // Each call rebuilds the full list with the larger limit rather than appending
                    // to the existing rows.
                    firebaseRecyclerviewFilerUserone(query,orderNumberItems);
                } catch (Exception e) {
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }









    /**
     * Holds the views of one grid cell, looked up once when the item view is created and reused on
     * every bind.
     */
    public static class usersOnlineViewHolder extends RecyclerView.ViewHolder {


        View mView;
        ImageView imgvUsersOnlineProfile, imgvBadgPremuim, imgvUserOnline;
        TextView tvUsername;
        LinearLayout lyItemUsersOnline;

        public usersOnlineViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            tvUsername = mView.findViewById(R.id.tvUsernameOnline);
            imgvUsersOnlineProfile = mView.findViewById(R.id.civUserOnline);
            imgvBadgPremuim = mView.findViewById(R.id.imgvBadgPremuim);
            imgvUserOnline = mView.findViewById(R.id.imgvUserOnline);
            lyItemUsersOnline = mView.findViewById(R.id.lyItemUsersOnline);

        }

        public void setusername(String username) {

            tvUsername.setText(username);
        }

        /**
         * Uses Picasso's default cache and network behaviour with the profile placeholder, without
         * the cache-only first try the profile dialog makes. The ctx argument is not used by this
         * method.
         */
        public void setUserImage(String userimage, Context ctx) {
            Picasso.get().load(userimage).placeholder(R.drawable.user_profile).into(imgvUsersOnlineProfile);

        }


    }
}
