package com.lanmerix.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanmerix.ew5.R;
import com.lanmerix.ew5.ew5Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the game server for the latest version. The listener is called once on the UI thread,
 * whatever the answer, so the game always goes on.
 */
public class CheckUpdate {
    private static final String TAG = CheckUpdate.class.getSimpleName();
    private ew5Activity mActivity;

    public interface CheckUpdateFinishedListener {
        void CheckUpdateFinished();
    }

    public CheckUpdate(ew5Activity activity) {
        mActivity = activity;
    }

    public void StartCheckUpdate(final CheckUpdateFinishedListener listener) {
        new Thread() {
            @Override
            public void run() {
                // line 1: the latest version name, line 2: its download page
                final List<String> reply = GetServerReply("/update");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (reply == null || reply.size() < 2 || reply.get(0).equals(mActivity.mApkInfo.getVersionName())) {
                            listener.CheckUpdateFinished();
                        } else {
                            ShowUpdateDialog(reply.get(0), reply.get(1), listener);
                        }
                    }
                });
            }
        }.start();
    }

    private void ShowUpdateDialog(String version, final String page, final CheckUpdateFinishedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("发现新版本");
        builder.setMessage("新版本" + version + "已发布，是否前往下载？");
        builder.setCancelable(false);
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ecNative.showWebsite(page);
            }
        });
        builder.setNegativeButton("取消", null);
        // Either button closes the dialog, and the game goes on.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.CheckUpdateFinished();
            }
        });
        builder.create().show();
    }

    /**
     * The lines of the game server's reply to a GET of the path (and query), or null when the
     * request fails. Blocks, so it runs off the UI thread.
     */
    public static List<String> GetServerReply(String path) {
        try {
            URL url = new URL(ew5Activity.GetContext().getString(R.string.game_server) + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            List<String> lines = new ArrayList<String>();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
            reader.close();
            return lines;
        } catch (IOException e) {
            ecLogUtil.ecLogError(TAG, "game server: " + e);
            return null;
        }
    }
}
