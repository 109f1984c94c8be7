/*
 * Builds a server query for this game's promotion when constructed, then fetches it on a worker
 * thread through CheckUpdate.GetServerReply. A reply of two or more lines becomes a dialog. The
 * first line is the dialog's title, and its button opens the second line as a web page. A null or
 * shorter reply shows nothing.
 */
package com.lanmerix.promotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.lanmerix.ew5.ew5Activity;
import com.lanmerix.lib.CheckUpdate;
import com.lanmerix.lib.ecNative;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Asks the game server for a promotion of this game, region, channel and version, and shows one
 * that it names.
 */
public class ecPromotion {
    private String mQuery;

    public ecPromotion(ApplicationInfo appInfo, String game, String region, String channel, int version) {
        try {
            // Each text value is URL-encoded; version is an int and needs no encoding. For game
            // "ew5", region "cn", channel "a b" and version 3, the query begins
            // /promotion?game=ew5&region=cn&channel=a+b&version=3&package=.
            mQuery = "/promotion?game=" + URLEncoder.encode(game, "UTF-8")
                    + "&region=" + URLEncoder.encode(region, "UTF-8")
                    + "&channel=" + URLEncoder.encode(channel, "UTF-8")
                    + "&version=" + version
                    + "&package=" + URLEncoder.encode(appInfo.packageName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch does not run in practice.
            throw new RuntimeException(e);
        }
    }

    public void CheckPromotionFromServer() {
        new Thread() {
            @Override
            public void run() {
                // line 1: the title, line 2: the link; an empty reply means no promotion
                final List<String> reply = CheckUpdate.GetServerReply(mQuery);
                // Returns on the worker thread, so no UI work happens when there is no promotion.
                if (reply == null || reply.size() < 2) {
                    return;
                }
                // The activity is read after the reply arrives, so the dialog goes to whichever
                // activity ew5Activity holds at that moment.
                final Activity activity = ew5Activity.GetActivity();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(reply.get(0));
                        builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ecNative.showWebsite(reply.get(1));
                            }
                        });
                        builder.setNegativeButton("取消", null);
                        // The dialog can be cancelled, unlike the update dialog, and nothing waits
                        // for it to close.
                        builder.create().show();
                    }
                });
            }
        }.start();
    }
}
