/*
 * Gives out references to fixed top-level nodes of the default Firebase Realtime Database, plus
 * the default FirebaseAuth instance. Each getter builds its reference from the database root again
 * on every call, stores it in the matching public field and returns it. A field therefore stays
 * null until its getter has run once. The getters need no set order and do not depend on one
 * another.
 */
package com.galrezo.amigochat.FIREBASE;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseMethods {
    public DatabaseReference dbrefnotificationstate;
    public DatabaseReference dbrefnotification;
    /**
     * Each field holds only the last value its getter produced, so reading a field directly before
     * that getter is called yields null.
     */
    public DatabaseReference dataMessaging, dataADS, dataSearch, dataTrial, dataUsers, dataUsersOnline, dataChat, dataClickAds, Purshase, dataFriends;

    public FirebaseAuth mAuth;

    public DatabaseReference getDataFriends() {
        dataFriends = FirebaseDatabase.getInstance().getReference().child("Friends");
        return dataFriends;
    }

    public DatabaseReference getDataADS() {
        dataADS = FirebaseDatabase.getInstance().getReference().child("ADS");
        return dataADS;
    }

    public DatabaseReference getDataMessaging() {
        dataMessaging = FirebaseDatabase.getInstance().getReference().child("Messaging");
        return dataMessaging;
    }

    public DatabaseReference getDataSearch() {
        dataSearch = FirebaseDatabase.getInstance().getReference().child("Search");
        return dataSearch;
    }

    public DatabaseReference getDataTrial() {
        dataTrial = FirebaseDatabase.getInstance().getReference().child("Trial");
        return dataTrial;

    }

    /**
     * Returns the shared default FirebaseAuth instance and also keeps it in mAuth.
     */
    public FirebaseAuth getmAuth() {
        mAuth = FirebaseAuth.getInstance();
        return mAuth;
    }

    public DatabaseReference getDataClickAds() {
        dataClickAds = FirebaseDatabase.getInstance().getReference().child("ClickAds");
        return dataClickAds;
    }

    /**
     * The Purchase node is kept in the field named Purshase, since there is no separate
     * dataPurchase field.
     */
    public DatabaseReference getDataPurchase() {
        Purshase = FirebaseDatabase.getInstance().getReference().child("Purchase");
        return Purshase;
    }

    public DatabaseReference getDataUsers() {
        dataUsers = FirebaseDatabase.getInstance().getReference().child("Users");
        return dataUsers;
    }

    public DatabaseReference getDataUsersOnline() {
        dataUsersOnline = FirebaseDatabase.getInstance().getReference().child("Online");
        return dataUsersOnline;
    }

    public DatabaseReference getDataChat() {
        dataChat = FirebaseDatabase.getInstance().getReference().child("Chat");
        return dataChat;
    }

    public DatabaseReference getdbrefnotification() {
        dbrefnotification = FirebaseDatabase.getInstance().getReference().child("Notifications");
        return dbrefnotification;
    }

    public DatabaseReference getrefNotificationState() {
        // Child keys are case-sensitive, so this lowercase, underscored name must match the stored
        // node exactly.
        dbrefnotificationstate = FirebaseDatabase.getInstance().getReference().child("notifications_state");
        return dbrefnotificationstate;
    }
}
