/*
 * Shows one chat image full screen with pinch zoom and pan. The image address comes from the
 * launching intent's "uriimgv" extra. onCreate finds the view and wraps it in a PhotoViewAttacher.
 * onStart then loads the image with Picasso, and each successful load calls the attacher's
 * update() so zooming fits the new picture. onCreate also builds a download-complete receiver.
 * When it gets a completion broadcast, it looks up the download stored in enqueue and logs the
 * local file path if that download succeeded.
 */
package com.galrezo.amigochat.MAIN;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galrezo.amigochat.FIREBASE.FirebaseMethods;
import com.galrezo.amigochat.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GrandPhotoActivity extends AppCompatActivity {

    private FirebaseMethods methods;
    private String mUserId;

    private String uriimgv;
    private ImageView imgvDisplayImgMeg; //img in one chat
    private PhotoViewAttacher photoView;
    private DownloadManager downloadManager;
    /**
     * Download id that the receiver's query filters on. A long field starts at 0.
     */
    private long enqueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grand_photo);
        methods = new FirebaseMethods();
        mUserId = methods.getmAuth().getUid();
        uriimgv = getIntent().getStringExtra("uriimgv");
        // permitAll lifts every StrictMode thread check for the main thread, so disk or network
        // work done on it is not flagged or penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Must run before onStart, because both Picasso callbacks use imgvDisplayImgMeg and
        // photoView.
        widgets();
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context ctxt, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    // Only the row for enqueue is looked up. If moveToFirst finds no row, or the
                    // status is anything other than successful, nothing is logged.
                    query.setFilterById(enqueue);
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c
                                .getInt(columnIndex)) {

                            String downloadedTo = c.getString(c.getColumnIndex(DownloadManager
                                    .COLUMN_LOCAL_URI));
                            String uri = Uri.parse(downloadedTo).getPath();
                            Log.i("123456", "Download successful +" + uri);

                        }
                    }
                }
            }

        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // OFFLINE tries Picasso's cache first. An image that was never loaded before is then
        // fetched over the network, and the error toast shows only if that fails too. Running
        // this in onStart reloads it each time the screen becomes visible.
        Picasso.get().load(uriimgv).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.placeholder_image).into(imgvDisplayImgMeg, new Callback() {
            @Override
            public void onSuccess() {
                // The attacher keeps its own zoom matrix, and this re-fits it to the size of the
                // image that was just loaded.
                photoView.update();
            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load(uriimgv).placeholder(R.drawable.placeholder_image).into(imgvDisplayImgMeg, new Callback() {
                    @Override
                    public void onSuccess() {
                        photoView.update();
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(GrandPhotoActivity.this, R.string.error_in_uploding_image, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        });
    }

    private void widgets() {
        imgvDisplayImgMeg = findViewById(R.id.imgvDisplayImgMeg);
        // The attacher wraps the view to add zoom and pan. update() re-syncs it with the drawable
        // currently in the view, here and again once the image has loaded.
        photoView = new PhotoViewAttacher(imgvDisplayImgMeg);
        photoView.update();
    }

    /**
     * Only defers to the superclass. No load or receiver is stopped here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
