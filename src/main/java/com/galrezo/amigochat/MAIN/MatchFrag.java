/*
 * Shows a horizontal list of up to 100 other users to match with. It first reads the signed-in
 * user's record once and takes their age, country and sex from it. From these it picks an age
 * bracket and the other gender, then queries the search tree under country, gender and bracket.
 * The adapter fills each row in turn. It reads that user's profile for name, photo, age and
 * country, sets a premium badge from their "purchase" value, and adds a click that opens a chat
 * with them. The adapter's listeners are released when the view is destroyed.
 */
package com.galrezo.amigochat.MAIN;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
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
import com.galrezo.amigochat.UTILS.RoundRectCornerImageView;
import com.squareup.picasso.Picasso;

public class MatchFrag extends Fragment {
    private View view;
    /**
     * Built only after the signed-in user's record arrives. It stays null if that read fails or
     * parsing throws, which is why onDestroyView checks it.
     */
    private FirebaseRecyclerAdapter<User, matchViewHolder> MatchRecyclerAdapte;
    private RecyclerView rcvUsersMatch;
    private String idUser;
    private FirebaseMethods methods;
    private DatabaseReference datarefPAYMENT;


    public MatchFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_match, container, false);
        // Points at the top-level "PaymentSTATE" child. Nothing else in this class reads it.
        datarefPAYMENT= FirebaseDatabase.getInstance().getReference().child("PaymentSTATE");
        widgets();
        methods = new FirebaseMethods();
        idUser = methods.getmAuth().getUid();
        // methods and idUser are needed by firebaseRecyclerview, and widgets must already have
        // found rcvUsersMatch for the adapter to be set on it.
        firebaseRecyclerview();
        return view;
    }
    private void widgets() {
        rcvUsersMatch = view.findViewById(R.id.rcvMatch);
        rcvUsersMatch.setHasFixedSize(true);
        // Horizontal with reverseLayout set to true, so the first query result sits at the end of
        // the row, not the start.
        rcvUsersMatch.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,true));
    }
    /**
     * Sets badge visibility from the listed user's "purchase" value. "true" shows the badge, while
     * "false" or a missing child hides it. Any other value leaves the visibility as it was, which
     * on a recycled holder means the previous user's state.
     */
    private void badgPremuimUser(@NonNull final matchViewHolder holder,String valueString){
        methods.getDataUsers().child(valueString).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // String.valueOf turns a missing value into "null", so reading it before the
                    // hasChild check does not throw.
                    String state= String.valueOf(dataSnapshot.child("purchase").getValue());
                    if (dataSnapshot.hasChild("purchase")){
                        if (state.equals("false")){
                            holder.imgvBadgPremuimMatch.setVisibility(View.GONE);
                        }
                        else if (state.equals("true")){
                            holder.imgvBadgPremuimMatch.setVisibility(View.VISIBLE);
                        }
                    }else {
                        holder.imgvBadgPremuimMatch.setVisibility(View.GONE);

                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Sets a new click listener on each bind, so a recycled holder always opens the user it
     * currently shows.
     */
    private void testPremuimUser(@NonNull final matchViewHolder holder, final String list_user_id ,final String idUser) {
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the signed-in user's record once per click, but the snapshot is not used.
                // The chat opens after any successful read and does not open if the read is
                // cancelled.
                methods.getDataUsers().child(idUser).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Intent intentTochatActivity =new Intent(getActivity(),ChatUserActivity.class);
                        // ChatUserActivity receives the listed user's id under "userIDvisited".
                        intentTochatActivity.putExtra("userIDvisited", list_user_id);
                        startActivity(intentTochatActivity);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


            }
        });
    }
    private void firebaseRecyclerview() {
        methods.getDataUsers().child(idUser).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                try {
                    // Missing children come through as the string "null".
                    String userage = String.valueOf(dataSnapshot.child("age").getValue());
                    String userCountry = String.valueOf(dataSnapshot.child("country").getValue());
                    String userGender = String.valueOf(dataSnapshot.child("sex").getValue());
                    // A missing or non-numeric age throws here. The catch below logs it, no
                    // adapter is set, and the list stays empty.
                    final int age =Integer.parseInt(userage);
                    String ageTypeToShow="";
                    // age group to search in; anyone up to 24 falls into 18-24
                    if (age >= 18 && age>24){
                        if(age<= 35){
                            ageTypeToShow="25-35";
                        }
                        else if(age<= 46){
                            ageTypeToShow="36-46";
                        }
                        else {
                            ageTypeToShow="47-";
                        }
                    }
                    else{
                        ageTypeToShow = "18-24";
                    }
                    String matchGender="";
                    //to know what type of gender could users get in the search
                    if (userGender.equals("Man")){
                        matchGender="Female";
                    }else {
                        matchGender="Man";
                    }
                    // Orders by each entry's "number" child and keeps the 100 entries with the
                    // lowest values.
                    Query matchQuery = methods.getDataSearch().child(userCountry).child(matchGender).child(ageTypeToShow).orderByChild("number").limitToFirst(100);
                    // This FirebaseUI constructor takes the model class, row layout, holder class
                    // and query, then calls populateViewHolder once per bound row.
                    MatchRecyclerAdapte = new FirebaseRecyclerAdapter<User, matchViewHolder>(
                            User.class,
                            R.layout.custom_match_users,
                            matchViewHolder.class,
                            matchQuery
                    ) {
                        @Override
                        protected void populateViewHolder(@NonNull final matchViewHolder holder, @NonNull User model, int position) {
                            // id of the listed user
                            final String usersIDs = getRef(position).getKey();
                            testPremuimUser(holder,usersIDs,idUser);
                            badgPremuimUser(holder,usersIDs);

                            // Each bind starts two single-value reads here, one for the badge and
                            // one for the profile. The click adds a third read only when the row
                            // is tapped.
                            final DatabaseReference currentUserRef = methods.getDataUsers().child(usersIDs);
                            currentUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String username = String.valueOf(dataSnapshot.child("username").getValue());
                                    String image = String.valueOf(dataSnapshot.child("image").getValue());
                                    String age = String.valueOf(dataSnapshot.child("age").getValue());
                                    String country = String.valueOf(dataSnapshot.child("country").getValue());

                                    holder.setusername(username);
                                    holder.setUserImage(image, getContext());
                                    holder.tvAge.setText(age);
                                    holder.tvCountry.setText(country);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        }
                    };
                    rcvUsersMatch.setAdapter(MatchRecyclerAdapte);
                }catch (Exception e){
                    Log.d("MatchFrag", "firebaseRecyclerview: " + e.getMessage());
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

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
        // cleanup removes the listeners the adapter attached to matchQuery.
        if (MatchRecyclerAdapte != null) {
            MatchRecyclerAdapte.cleanup();
        }
    }

    /**
     * FirebaseUI creates holders by reflection through the View constructor, so this class is
     * public and static.
     */
    public static class matchViewHolder extends RecyclerView.ViewHolder {

        View mView;

        TextView tvusername,tvAge,tvCountry;
        RoundRectCornerImageView imgvUserMatch;
        ImageView imgvBadgPremuimMatch;



        public matchViewHolder(@NonNull View itemView) {
            super(itemView);
            mView = itemView;
            tvusername = mView.findViewById(R.id.tvUserNameMatch);
            imgvUserMatch = mView.findViewById(R.id.imgvUserMatch);
            tvCountry = mView.findViewById(R.id.tvCountryUserMatch);
            tvAge = mView.findViewById(R.id.tvAgeMatchuser);
            imgvBadgPremuimMatch=mView.findViewById(R.id.imgvBadgPremuimMatch);

        }

        public void setusername(String username) {
            tvusername.setText(username);
        }

        public void setUserImage(String userImage, final Context context) {
            // user_profile is shown until the image loads. The context argument is not used.
            Picasso.get().load(userImage).placeholder(R.drawable.user_profile).into(imgvUserMatch);

        }

    }
}
