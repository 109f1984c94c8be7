/*
 * Shows a horizontal progress dialog on request from any thread. The static methods post messages
 * to the single registered instance, whose handleMessage creates, updates or dismisses the dialog
 * on that instance's Looper thread. Show must come before set or hide, because only show creates
 * the dialog.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.lanmerix.ew5.ew5Activity;

public class ecProgress extends Handler {
    protected static ew5Activity mContext;
    protected static int unzipFile = 86;
    // The instance that the static methods send to: the one ew5Activity.onCreate creates.
    private static ecProgress mProgress;
    private ProgressDialog mProgressDialog;

    public ecProgress(Activity activity) {
        mContext = (ew5Activity)activity;
        // Makes this the target of the static methods; the most recently constructed instance
        // wins.
        mProgress = this;
    }


    public static void static_ShowProgress()
    {
        Message message = new Message();
        message.what = 0;
        // obj is filled even though show ignores it, because handleMessage unboxes obj for every
        // message.
        message.obj = 0;
        mProgress.sendMessage(message);

    }


    public static void static_HideProgress()
    {
        Message message = new Message();
        message.what = 1;
        message.obj = 1;
        mProgress.sendMessage(message);
    }


    public static void static_SetProgress(int cur)
    {
        Message message = new Message();
        message.what = 2;
        message.obj = cur;
        mProgress.sendMessage(message);
    }

    public void handleMessage(Message msg){
        super.handleMessage(msg);
        // A null or non-Integer obj throws here, before the switch runs.
        int msgObj = (int)msg.obj;

        switch(msg.what) {

            case 0:
                ShowProgressDialog();
                break;
            case 1:
                HideProgressDialog();
                break;
            case 2:
                SetProgress(msgObj);
                break;
        }
    }

    private void ShowProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // With a maximum of 100, values passed to static_SetProgress run from 0 to 100.
        mProgressDialog.setMax(100);
        mProgressDialog.setMessage("正在加载，请稍候...");
        // The dialog cannot be cancelled, so only static_HideProgress closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void SetProgress(int cur) {
        mProgressDialog.setProgress(cur);
    }

    public void HideProgressDialog() {
        mProgressDialog.dismiss();
    }
}
