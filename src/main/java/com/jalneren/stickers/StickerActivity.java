/*
 * Shows a pull-to-refresh list of sticker packs fetched over the network and lets the user install
 * one. onCreate sets up the views and starts the first load, and each pull starts another. A load
 * fetches packs on a worker thread, then rebuilds the list on the UI thread, where each row starts
 * its own thread to fetch its tray icon. A row's button starts a thread that exports the pack to
 * the app's files directory, calls StickerUriMatcher.initMatcher with that directory and fires an
 * intent naming the pack.
 */
package com.jalneren.stickers;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneren.stickers.model.StickerPack;
import com.jalneren.stickers.providers.StickerUriMatcher;
import com.jalneren.stickers.util.StickerPackRepository;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class StickerActivity extends AppCompatActivity {

    /**
     * Set once in onCreate; worker threads reach both views only through runOnUiThread.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout stickerList;

    /**
     * A second pull can start another run while one is in flight; each run clears and refills the
     * list when its own fetch returns, so the last run to finish decides what is shown.
     */
    private void loadStickerPacks() {
        Snackbar.make(swipeRefreshLayout, "Sticker Packs are loading...", Snackbar.LENGTH_LONG).show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Network and JSON work stays on this worker thread; every view change below
                    // is posted back with runOnUiThread, since views may only be changed on the UI
                    // thread.
                    final List<StickerPack> stickerPacks = StickerPackRepository.fetchStickerPacks();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Clearing first makes a refresh replace the rows rather than append
                            // to them; an empty pack list leaves the list empty.
                            stickerList.removeAllViews();
                            for (final StickerPack stickerPack : stickerPacks) {
                                // Inflated with attachToRoot false so it gets stickerList's layout
                                // params but is added only once its name and button are set.
                                View linearLayoutItem = LayoutInflater.from(getApplicationContext()).inflate(R.layout.sticker_item, stickerList, false);

                                final ImageView imageView = linearLayoutItem.findViewById(R.id.stickerImage);
                                // Each icon download runs on its own unjoined thread, so icons
                                // arrive in any order; the closure keeps this row's imageView, so
                                // each icon still lands in its own row.
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            final Drawable drawable = StickerPackRepository.downloadTrayIcon(stickerPack, getFilesDir().toString());
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    imageView.setImageDrawable(drawable);
                                                }
                                            });
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                                ((TextView) linearLayoutItem.findViewById(R.id.stickerName)).setText(stickerPack.getName());
                                ((Button) linearLayoutItem.findViewById(R.id.stickerButton)).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Snackbar.make(swipeRefreshLayout, "Sticker Packs are installing...", Snackbar.LENGTH_LONG).show();
                                        // exportStickerPack creates the pack folder if the tray
                                        // icon's download has not made it yet.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                try {
                                                    // Write stickers to filesystem
                                                    StickerPackRepository.exportStickerPack(stickerPack, getFilesDir().toString());
                                                    // Reached only if exportStickerPack returned without
                                                    // throwing, and given the same files directory.
                                                    StickerUriMatcher.initMatcher(getFilesDir().toString());
                                                    //sendWA
                                                    Intent intent = new Intent();
                                                    intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                                                    intent.putExtra("sticker_pack_id", stickerPack.getIdentifier());
                                                    intent.putExtra("sticker_pack_name", stickerPack.getName());
                                                    intent.putExtra("sticker_pack_authority", "com.jalneren.stickers.stickercontentprovider");
                                                    startActivityForResult(intent, 200);
                                                } catch (IOException | JSONException e) {
                                                    // Any failed step, even one sticker's download, ends
                                                    // the install here, and the message is posted to the
                                                    // UI thread.
                                                    e.printStackTrace();
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            Snackbar.make(swipeRefreshLayout, "Sticker Packs could not be installed.", Snackbar.LENGTH_LONG).show();
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    }
                                });
                                stickerList.addView(linearLayoutItem);
                            }
                            // After a pull this stops the spinner; after the load from onCreate
                            // nothing was spinning, so it changes nothing visible.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Stops the refresh spinner and keeps the rows already listed.
                            swipeRefreshLayout.setRefreshing(false);
                            Snackbar.make(swipeRefreshLayout, "Sticker Packs could not be loaded.", Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity);
        // Assigned before the first load, which at once shows a Snackbar on this view.
        swipeRefreshLayout = findViewById(R.id.stickerActivity);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStickerPacks();
            }
        });
        // Must be set before a load's UI callback runs; assigning it before the first call
        // guarantees that.
        stickerList = findViewById(R.id.stickerList);
        loadStickerPacks();
    }
}
