/*
 * Holds either a Context or a notification builder, depending on which constructor was used; the
 * other field stays null, and nothing here reads either.
 */
package com.galrezo.amigochat;

import android.content.Context;

import androidx.core.app.NotificationCompat;

public class Notification {
    Context context;
    NotificationCompat.Builder notificationCompatHelloApp;

    //Clase para notificaciones

    public Notification(Context cont){
        this.context = cont;
    }
    public Notification(NotificationCompat.Builder notifyhelloapp ){
        this.notificationCompatHelloApp = notifyhelloapp;
    }


}
