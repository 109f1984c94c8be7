/*
 * Hosts the game. `onCreate` sets up the native bridge, a message handler and payment helpers,
 * then waits for a screen-size callback. That callback runs the update check and, if the device
 * passes `isDeviceSupport`, adds the GL surface view. Calls into native code are mostly queued on
 * the GL thread with `mGLView.queueEvent`, while dialogs and toasts are posted to the UI thread.
 * Static fields hold the live activity, view size, order id and purchase index so that static
 * entry points can reach them, and any method that queues on `mGLView` needs the view to exist
 * first. A purchase runs `StartPurchase`, then a confirmation dialog, then an Alipay or WeChat
 * flow, and its result returns through `ResPurchase` or `ResPurchaseDelay`.
 */
package com.lanmerix.ew5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanmerix.ew5.wxapi.WXEntryActivity;
import com.lanmerix.lib.CheckUpdate;
import com.lanmerix.lib.ecApk;
import com.lanmerix.lib.ecBitmap;
import com.lanmerix.lib.ecDevice;
import com.lanmerix.lib.ecIdentity;
import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.lib.ecNative;
import com.lanmerix.lib.ecProgress;
import com.lanmerix.lib.ecScreenInfo;
import com.lanmerix.lib.ecStandAloneMsg;
import com.lanmerix.lib.unzipAPK;
import com.lanmerix.promotion.ecPromotion;
import com.lanmerix.wxpay.PrepareWxPay;
import com.game.plugin.protocol;

import java.util.Timer;
import java.util.TimerTask;

import utils.gamebox.req.ProtocolBase;

public class ew5Activity extends Activity {

    /**
     * Both are set to this same activity in `onCreate` and stay null before it runs, so every
     * static getter below depends on `onCreate` having run.
     */
    private static Object objectActivity;
    private static Object objectContext;
    private static final String TAG = ew5Activity.class.getSimpleName();

    /**
     * Stays 0 until the screen-info callback in `onCreate` stores the measured layout size, which
     * happens before `Game_init` and therefore before the GL view is sized.
     */
    static int mViewWidth = 0;
    static int mViewHeight = 0;

    public static Activity GetActivity() {
        return (Activity) objectActivity;
    }

    static public Context GetContext() {
        return (Context) objectContext;
    }

    /**
     * Returns `objectContext`, which `onCreate` sets to the same object as `objectActivity`.
     */
    static public Object rtnActivity() {
        return objectContext;
    }

    public static ew5Activity getEw5Activity() {
        return (ew5Activity) objectActivity;
    }

    public static int GetViewWidth() {
        return mViewWidth;
    }

    public static int GetViewHeight() {
        return mViewHeight;
    }

    /**
     * Filled by the same screen-info callback as the view size.
     */
    private static int mScreenCutout = 0;

    public static int GetScreenCutout() {
        return mScreenCutout;
    }

    public static String ANDROID_ID;
    public static String SetVersionName;
    public static String PACKAGE_NAME;
    /**
     * Replaced by each `StartPurchase`. `ResPurchase` reads it only when its queued GL task runs,
     * so the id sent is whatever is stored at that moment.
     */
    public static String SET_ORDER_ID = "";
    public static String openUrl;

    /**
     * Built during field initialisation, before `onCreate`, and consulted by `startShowGame` to
     * decide whether the game view is shown at all.
     */
    ecDevice deviceInfo = new ecDevice(this);

    public ecApk mApkInfo;
    unzipAPK m_unzipAPK = new unzipAPK(this);
    View mDecorView;
    /**
     * Read from native code in `onCreate` and set to 1 again by `CheckIdentitySuccess`; the
     * play-time timer tests it on every tick.
     */
    private int mIdentityStatus;

    /**
     * One-based index: `PurchaseConfirmDialog` reads row `ProductId - 1` of `EW5_Items`.
     */
    public static int Purchase_Index = -1;        //购买商品的编号

    /**
     * Created in `onCreate`; `EmulatorDisable` and `CopyUUID` send it messages, and the keyboard
     * methods pass it text through `setTxt`.
     */
    public static ecHandler mHandler;
    protected static ecNative mNative;
    public static PrepareWxPay prepareWxPay;

    static String OrderNo;
    static String apkDir, dataDir;
    /**
     * Null until `Show_Game_View`. `ResPurchase`, the login finish methods and the text watchers
     * queue on it without a null check, so they need the view to exist.
     */
    public static ecGLSurfaceView mGLView = null;

    /**
     * The two `payType` values that `PurchaseConfirmDialog` routes on; any other value makes the
     * confirm button do nothing.
     */
    final static int ALI_PLATFORM = 1;
    final static int WX_PLATFORM = 2;
    /**
     * Set by `WxPay` before the payment starts. If `onResume` still finds it true, it reports
     * status -2 and clears it. `ResPurchaseDelay` clears it for statuses -1, 0 and 1, so those
     * results are not followed by that -2 report.
     */
    private static boolean isPurchase=false;     //微信反应慢记录是否支付

    /**
     * Each field is opened by its own `OpenKeyboard` variant and keeps its own watcher field, so
     * opening it again replaces the listener instead of adding a second one.
     */
    EditText input1,input2,input3;
    private TextWatcher watcher1, watcher2, watcher3;
    ecPromotion promotion;

    String price = "50.00";
    String item = "";

    static {
        // Runs when the class loads, before any native method below can be called.
        System.loadLibrary("european-war-5");
    }

    /**
     * The task runs on the `Timer`'s own thread, not the UI thread, which is why `CheckTimeResult`
     * posts its dialog.
     */
    private TimerTask mWaitMsgTimerTask;
    private Timer mTimer = new Timer();

    /**
     * `nativePause`, `nativeResume`, `MouseScrollWheel`, `DeviceBackKey`, `PurchaseSuccess`,
     * `EditBoxChanged` and `nativeGameLoginSuccess` are always called from tasks queued on the GL
     * thread; `nativeSetPaths` and `nativeDone` are called directly on the caller's thread.
     */
    public static native void nativePause();

    public static native void nativeResume();

    public static native void nativeDone();

    public static native void MouseScrollWheel(float event_scroll);

    public static native void DeviceBackKey();

    public static native void PurchaseSuccess(int purpose, String orderNo);

    public static native void nativeSetPaths(Context ctx, AssetManager assetManager, String apkPath, String zipName);

    public static native void EditBoxChanged(String Text);  //当用户编辑EditBox中的文本时自动调用

    public static native void nativeGameLoginSuccess(String playerInfo, String nickName);

    /**
     * Never changed in this class. While true, `hideSystemUI` on KitKat and later uses the full
     * immersive flag set; if false, only the status bar would be hidden.
     */
    boolean mTransNav = true;

    /**
     * Order matters here. The static activity references are set before the helpers that may call
     * `GetContext`, the input fields start hidden, and `Game_init` waits for the layout size. The
     * anti-addiction timer starts only for players whose identity status is not 1, and only while
     * `ecIdentity.isHealthTime()` is true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        protocol.r(this);
        super.onCreate(savedInstanceState);

        ecLogUtil.SetDebugMode(false);     //游戏上线时时必须false

        // Must come before `PrepareWxPay`, `ecBitmap` and the other helpers below, since static
        // calls such as `GetContext` return these fields.
        objectActivity = this;
        objectContext = this;

        ecScreenInfo screenInfo = new ecScreenInfo(this);
        screenInfo.SetDisplayCutoutMode(ecScreenInfo.CUTOUT_MODE.CUTOUT_MODE_DOUBLE);

        setContentView(R.layout.background);

        // All three fields stay invisible until an `OpenKeyboard` variant or `Show_Game_View`
        // reveals one.
        input1 = findViewById(R.id.editText1);
        input1.setVisibility(View.INVISIBLE);
        input2 = findViewById(R.id.editText2);
        input2.setVisibility(View.INVISIBLE);
        input3 = findViewById(R.id.editText3);
        input3.setVisibility(View.INVISIBLE);

        mNative = new ecNative();
        mNative.CheckInit();

        mHandler = new ecHandler(this);
        new ecProgress(this);

        mApkInfo = new ecApk(this);

        ecBitmap.setContext(this);

        prepareWxPay = new PrepareWxPay(ew5Activity.this);

        mIdentityStatus = ecNative.GetIdentityStatus();  //获得1表示实名认证，2表示未实名认证

        mDecorView = getWindow().getDecorView();

        // Whenever system bars become visible, for example after a swipe, `hideSystemUI` runs
        // again 3 seconds later and re-hides them. The `Handler` binds to the UI thread this
        // listener runs on.
        mDecorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSystemUI();
                    }
                }, 3000);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        // `Game_init` runs only from this callback, on the UI thread, after the size and cutout
        // are stored, so the GL view is never created before the size is known.
        screenInfo.GetScreenInfo(mainLayout, new ecScreenInfo.OnScreenInfoReadyListener() {
            @Override
            public void OnScreenInfoReady(int viewWidth, int viewHeight, int screenCutout) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mViewWidth = viewWidth;
                        mViewHeight = viewHeight;
                        mScreenCutout = screenCutout;
                        Game_init();
                    }
                });
            }
        });

        if ((mIdentityStatus != 1) && ecIdentity.isHealthTime()) {
            ecNative.isNextDay();   //防止一晚上，分钟累积超过90分钟

            // Ticks once a minute starting 1 second after scheduling. Example: a stored time of 89
            // becomes 90, the next tick makes 91, and the tick after that finds 91 > 90, shows the
            // exit dialog and cancels the task.
            mWaitMsgTimerTask = new TimerTask() {
                @Override
                public void run() {
                    int time = ecNative.GetPlayTime();

                    // `cancel()` only stops future ticks, so the current tick still runs the
                    // counting below once more.
                    if (mIdentityStatus == 1) {   //如果在线，后面开启实名认证
                        mWaitMsgTimerTask.cancel();
                    }

                    if (time <= 90) {
                        ecNative.SetPlayTime(time + 1);
                    } else {
                        CheckTimeResult("防沉迷提示", "已在线90分钟");
                        if (mWaitMsgTimerTask != null) {
                            mWaitMsgTimerTask.cancel();
                        }
                    }
                }
            };
            mTimer.schedule(mWaitMsgTimerTask, 1000, 60000);  //1分钟一次
        }
    }

    /**
     * `setPackageName` passes paths to native code before the update check. `startShowGame` runs
     * only when `CheckUpdate` reports it has finished.
     */
    private void Game_init() {
        new ecStandAloneMsg();
        PACKAGE_NAME = getApplication().getPackageName();
        setPackageName(this, getAppInfo(PACKAGE_NAME));

        CheckUpdate update = new CheckUpdate(ew5Activity.getEw5Activity());
        update.StartCheckUpdate(new CheckUpdate.CheckUpdateFinishedListener() {
            @Override
            public void CheckUpdateFinished() {
                startShowGame();
            }
        });
    }

    /**
     * Game view creation is posted to the UI thread because the update listener may call this from
     * another thread. On an unsupported device the dialog's only button exits the process.
     */
    public void startShowGame() {
        if (deviceInfo.isDeviceSupport()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Show_Game_View(mViewWidth, mViewHeight); //开启显示线程
                }
            });
        } else {
            ComplainDialog("提示", "您的设备暂不支持!");
        }
    }

    /**
     * Marks rendering as running before the view is created, attaches the GL view to the main
     * layout and starts the promotion check. It reveals `input1` after 4 seconds and keeps the
     * screen on while the game is visible.
     */
    public void Show_Game_View(int screenWidth, int screenHeight) {
        ecRender.isAppRunning = true;
        mGLView = new ecGLSurfaceView(this);

        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        mainLayout.addView(mGLView);

        promotion = new ecPromotion(getAppInfo(PACKAGE_NAME), "ew5", "cn", "official", 1);
        promotion.CheckPromotionFromServer();

        // This method runs on the UI thread, so the `Handler` posts back to it after the 4-second
        // delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ew5Activity.this.input1.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 4000);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Not cancelable, so the confirm button, which ends the process, is the only way to close it.
     */
    protected void ComplainDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(false);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                System.exit(0);
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    public void showMessage(String message) {
        Toast.makeText(ew5Activity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * On Ice Cream Sandwich up to before KitKat only the low-profile flag is available, which dims
     * the bars rather than hiding them. From KitKat on, sticky immersive mode lets a swipe show
     * the bars briefly before they hide again.
     */
    public void hideSystemUI() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mTransNav)
                mDecorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            else
                mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /**
     * Long presses are consumed without action. Back is forwarded to native code on the GL thread
     * and consumed either way, so the activity is not finished by it. Before the GL view exists,
     * back does nothing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.isLongPress()) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {  //此处不使用super的意思是按返回键游戏不会执行onPause()
            if (mGLView != null) {
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        DeviceBackKey();
                    }
                });
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStart() {
        ProtocolBase.postRequest(this);
        super.onStart();
        ecLogUtil.ecLogDebug(TAG, "Life Cycle: onStart");
    }

    /**
     * Nothing happens until the game view exists. Native code is paused on the GL thread while the
     * background notice and the `isAppRunning` flag are handled at once on this thread.
     */
    @Override
    public void onPause() {
        super.onPause();
        ecLogUtil.ecLogDebug(TAG, "Life Cycle: onPause");

        if (mGLView != null) {
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativePause();
                }
            });
            ecNative.onEnterBackground();
            ecRender.isAppRunning = false;
        }

    }

    /**
     * A pending WeChat payment that is still flagged on return is reported to native code as
     * status -2 with a toast. Rendering is then marked running before `nativeResume` is queued.
     */
    @Override
    public void onResume() {
        super.onResume();
        ecLogUtil.ecLogDebug(TAG, "Life Cycle: onResume");

        if (isPurchase){
            isPurchase=false;
            ResPurchase(-2);
            Toast.makeText(ew5Activity.GetContext(),"请正常通过微信回到游戏！", Toast.LENGTH_LONG).show();
         }
        if (mGLView != null) {
            ecRender.isAppRunning = true;
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeResume();
                }
            });
            ecNative.onEnterForeground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ecLogUtil.ecLogDebug(TAG, "Life Cycle: onStop");
    }

    /**
     * Ending the process here means the static fields never outlive this activity instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ecLogUtil.ecLogDebug(TAG, "Life Cycle: onDestroy");
        System.exit(0);
    }

    /**
     * Only the visibility and focus change is posted to the UI thread; the text checks, keyboard
     * request and watcher swap below run at once on the calling thread.
     */
    private void OpenKeyboard(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ew5Activity.this.input1.setVisibility(View.VISIBLE);
                ew5Activity.this.input1.requestFocus();
            }
        });

        // When the field already holds text, the handler receives `str` and native code is sent
        // the current text, so both sides start from the field's existing content.
        if (input1.getText().toString().length() > 0) {
            mHandler.setTxt(str);
        }

        System.out.println(input1.getText());
        if (input1.getText().toString().length() > 0) {
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    EditBoxChanged(input1.getText().toString());    //通知EditBoxChanged函数，Edittxt已经被修改
                }
            });
        }

        // While an input method is active the keyboard is shown for this input; one that is
        // already showing stays shown.
        InputMethodManager imm = (InputMethodManager) input1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.showSoftInput(input1, 0);

        }

        // The watcher of an earlier call is replaced, so each edit queues EditBoxChanged once on
        // the GL thread with the full current text.
        input1.removeTextChangedListener(watcher1);
        input1.addTextChangedListener(watcher1 = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        EditBoxChanged(input1.getText().toString());    //通知EditBoxChanged函数，Edittxt已经被修改
                    }
                });
            }
        });
    }

    /**
     * Same sequence as `OpenKeyboard`, applied to `input2` and `watcher2`.
     */
    private void OpenKeyboardId(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                input2.setVisibility(View.VISIBLE);
                input2.requestFocus();
            }
        });

        if (input2.getText().toString().length() > 0) {
            mHandler.setTxt(str);
        }

        if (input2.getText().toString().length() > 0) {
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    EditBoxChanged(input2.getText().toString());    //通知EditBoxChanged函数，Edittxt已经被修改
                }
            });
        }

        InputMethodManager imm = (InputMethodManager) input2.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.showSoftInput(input2, 0);
        }

        input2.removeTextChangedListener(watcher2);
        input2.addTextChangedListener(watcher2 = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        EditBoxChanged(input2.getText().toString());    //通知EditBoxChanged函数，Edittxt已经被修改
                    }
                });
            }
        });
    }

    /**
     * Same sequence as `OpenKeyboard`, applied to `input3` and `watcher3`.
     */
    private void OpenKeyboardIdName(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                input3.setVisibility(View.VISIBLE);
                input3.requestFocus();
            }
        });

        if (input3.getText().toString().length() > 0) {
            mHandler.setTxt(str);
        }

        if (input3.getText().toString().length() > 0) {
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    EditBoxChanged(input3.getText().toString());    //通知EditBoxChanged函数，Edittxt已经被修改
                }
            });
        }

        InputMethodManager imm = (InputMethodManager) input3.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.showSoftInput(input3, 0);
        }

        input3.removeTextChangedListener(watcher3);
        input3.addTextChangedListener(watcher3 = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        EditBoxChanged(input3.getText().toString());    //通知EditBoxChanged函数，Edittxt已经被修改
                    }
                });
            }
        });
    }

    /**
     * Uses `input1`'s window token, which is the activity window shared by all three fields.
     * `HIDE_NOT_ALWAYS` leaves a keyboard open if the user explicitly forced it open.
     */
    public void CloseKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive())
            imm.hideSoftInputFromWindow(input1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 鼠标滚轮事件
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only events whose source includes the pointer class, such as a mouse, are examined; all
        // others go straight to the framework.
        if (0 != (event.getSource() & InputDevice.SOURCE_CLASS_POINTER)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL: {
                    final float event_scroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    // Before the game view exists the scroll is consumed and nothing happens.
                    if (mGLView == null) {
                        return true;
                    }

                    mGLView.queueEvent(new Runnable() {   //在GL线程中调用本地方法
                        @Override
                        public void run() {
                            MouseScrollWheel(event_scroll);
                        }
                    });

                    return true;
                }
                default:
                    return super.onGenericMotionEvent(event);
            }
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * May be called from any thread because `queueEvent` hands the work to the GL thread. It needs
     * `mGLView` to exist, and sends `status` together with the order id stored at run time.
     */
    public static void ResPurchase(final int status) {
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                PurchaseSuccess(status, SET_ORDER_ID);  //此status即为purchase_status,根据游戏逻辑判断最终状态处理事件
            }
        });
    }

    /**
     * Must be called on a thread with a `Looper`, since `new Handler()` binds to the caller's
     * `Looper`. Example: status 1 clears `isPurchase`, shows the 2-second wait dialog and reports
     * `PurchaseSuccess(1, id)` after 1 second. Status -2 leaves `isPurchase` unchanged.
     */
    public static void ResPurchaseDelay(final int status) {
        WaitDialog();
        if (status == -1 || status == 0 || status == 1) {
            isPurchase = false;//让成功或者错误直接响应
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ResPurchase(status);
            }
        }, 1000);
    }

    /**
     * May be called from any thread: the Toast is shown on the UI thread.
     */
    public static void InternetError() {
        // `ResPurchase(-1)` below is queued right away, without waiting for the toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(GetContext(), "请检查网络是否畅通，再进行支付!", Toast.LENGTH_LONG).show();
            }
        });
        ResPurchase(-1);
    }

    /**
     * The dialog closes itself after 2 seconds on a background thread, whatever the payment's
     * outcome; it only covers the gap before the result is reported.
     */
    private static void WaitDialog() {
        final ProgressDialog proDialog = ProgressDialog.show(GetContext(), "等待", "请稍后....");
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                proDialog.dismiss();
            }
        };
        t.start();
    }

    /**
     * The index and order id are stored before the dialog is posted, so the UI-thread dialog and
     * the later `ResPurchase` read the values for this purchase.
     */
    public void StartPurchase(String nOrderTag, int nPurpose, final int payType) {   //支付类型 1是支付宝，2是微信
        Purchase_Index = nPurpose;
        SET_ORDER_ID=nOrderTag;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PurchaseConfirmDialog(Purchase_Index, payType);
            }
        });
    }

    /**
     * Example: `ProductId` 3 reads row 2, with the title in column 0 and the amount in column 1.
     * Only ids up to 11 reach a payment flow; for larger ids, or an unknown `payType`, confirm
     * closes the dialog without reporting any result.
     */
    public void PurchaseConfirmDialog(final int ProductId, final int payType) {

        final String amount = ecHandler.EW5_Items[ProductId - 1][1];
        String title=ecHandler.EW5_Items[ProductId - 1][0];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要花费" + amount + "购买" + title + "吗？");
        builder.setTitle("提示");
        builder.setCancelable(false);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println("ProductId:" + ProductId);

                if (ProductId <= 11) {

                    switch (payType) {   //支付类型 1是支付宝，2是微信
                        case ALI_PLATFORM:
                            Alipay(ProductId);
                            break;
                        case WX_PLATFORM:
                            WxPay(ProductId, SET_ORDER_ID);
                            break;

                        default:
                            break;
                    }
                }

            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling reports status -1 at once, so the game is not left waiting for a
                // result.
                ResPurchase(-1);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * If the Alipay app is missing, -1 is reported before the install dialog is shown, so the game
     * is not left waiting.
     */
    public void Alipay(final int ProductIndex) {
        if (ecDevice.isInstall(GetContext(), "com.eg.android.AlipayGphone"))   //判断支付宝是否安装
        {
            mHandler.alipay_iap(ProductIndex);
        } else {
            ResPurchase(-1);
            AlipayInstallDialog();
        }
    }

    /**
     * `isPurchase` is raised before leaving for WeChat so that `onResume` can tell a return
     * without a result apart from a finished payment.
     */
    public void WxPay(final int ProductIndex, String orderNo) {  //微信支付
        if (ecDevice.isInstall(GetContext(), "com.tencent.mm")) {
            isPurchase = true;   //用于在支付界面点击后退时判断
            ShowWaitDialog();
            prepareWxPay.Pay(ProductIndex, orderNo);

        } else {
            ResPurchase(-1);
            WxpayInstallDialog();
        }
    }

    /**
     * Not cancelable. Confirm opens the download page through `ecNative`, and cancel only
     * dismisses; the -1 result was already sent by `WxPay`.
     */
    protected void WxpayInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GetContext());
        builder.setMessage("尚未安装微信App，请前往微信官网下载");
        builder.setTitle("提示");
        builder.setCancelable(false);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ecNative.showWebsite("https://weixin.qq.com/");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Same self-closing 2-second pattern as `WaitDialog`, shown while `prepareWxPay` prepares the
     * order.
     */
    private void ShowWaitDialog() {
        final ProgressDialog progressDialog = ProgressDialog.show(GetContext(), "等待", "正在前往支付,请勿关闭游戏....");
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }
        };
        t.start();
    }

    /**
     * Despite the parameter name, `apkPath` receives the app's data directory, along with a fixed
     * locale folder name. `mApkInfo` must already exist, which `onCreate` guarantees before
     * `Game_init` runs.
     */
    protected void setPackageName(Context ctx, ApplicationInfo appInfo) {
        String apkPath = appInfo.dataDir;
        AssetManager assetManager = getResources().getAssets();
        SetVersionName = mApkInfo.getVersionName();
        nativeSetPaths(ctx, assetManager, apkPath, "zh_CN.lproj");
    }

    /**
     * Native teardown runs before the process ends; the time-limit dialog reaches this through its
     * confirm button.
     */
    public static void JavaExit() {
        nativeDone();
        System.exit(0);
    }

    /**
     * Cancel has an empty listener because `AlertDialog` buttons dismiss the dialog on their own.
     */
    protected void AlipayInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("尚未安装支付宝App，请前往支付宝官网下载");
        builder.setTitle("提示");
        builder.setCancelable(false);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ecNative.showWebsite("http://alipay.com");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Flag 1 sends message 102 carrying 2, and flag 2 sends 103 carrying 3. Any other flag sends
     * nothing.
     */
    private void EmulatorDisable(int flag) {
        Message msg = new Message();
        if (flag == 1) {
            msg.what = 102;
            msg.obj = 2;
            mHandler.sendMessage(msg);
        } else if (flag == 2) {
            msg.what = 103;
            msg.obj = 3;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Flags 1 and 2 pick specific messages; any other value shows the general unsupported message.
     */
    public void EmulatorDisableDialog(int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (flag == 1) {
            builder.setMessage("模拟器等设备不支持云存档服务");
        } else if (flag == 2) {
            builder.setMessage("模拟器等设备不支持应用内付费。");
        } else {
            builder.setMessage("模拟器等设备不支持。");
        }
        builder.setTitle("提示");
        builder.setCancelable(false);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The text is handed to `mHandler` as message 104 rather than handled here.
     */
    public void CopyUUID(String UUID) {
        Message msg = new Message();
        msg.what = 104;
        msg.obj = UUID;
        mHandler.sendMessage(msg);
    }

    /**
     * Failure is turned into a `RuntimeException`, so a missing package aborts the caller.
     * `Game_init` and `Show_Game_View` call this with the app's own package name.
     */
    public ApplicationInfo getAppInfo(String packageName) {
        PackageManager packageManager = getApplication().getPackageManager();
        try {
            return packageManager
                    .getApplicationInfo(packageName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
    }

    /**
     * Used both in the chat link and in the text `CopyQQService` puts on the clipboard.
     */
    final static String QQ_SERVICE = "100000001";

    /**
     * When no app handles the link scheme, `startActivity` throws and the catch shows a toast on
     * the UI thread instead. Like the other static helpers, this needs `onCreate` to have set the
     * activity.
     */
    public static void OpenQQService() {
        //跳转到QQ服务页面，QQ号为服务号码
        try {
            GetActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + QQ_SERVICE)));   //跳转到QQ聊天页面
        } catch (Exception e) {
            e.printStackTrace();
            GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GetContext(), "打开QQ时遇到了问题，可能是因为未安装QQ", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    public static void OpenQQGroup(String QQGroup) {
        try {
            // `QQGroup` is appended as-is after the already percent-encoded prefix.
            String url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + QQGroup;
            GetActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GetContext(), "打开QQ时遇到了问题，可能是因为未安装QQ", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Clipboard access and the toast both run on the UI thread; the toast appears only when the
     * clipboard service exists.
     */
    public static void CopyQQService() {
        final Activity activity = GetActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText(null, QQ_SERVICE);
                if (cm != null) {
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(GetContext(), "客服QQ已经复制", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same as `CopyQQService`, but copies the caller's group text.
     */
    public static void CopyQQGroup(final String QQGroup) {
        final Activity activity = GetActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText(null, QQGroup);
                if (cm != null) {
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(GetContext(), "官方QQ群已经复制", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Tries the app's own link scheme first, and if no app can open it falls back to the website
     * through `ecNative.showWebsite`.
     */
    public static void OpenSinaWeibo() {
        //跳转到微博官微界面
        try {
            //跳转到微博客户端
            String url = "sinaweibo://userinfo?uid=1000000001";
            GetActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));   //跳转到微博个人主页
        } catch (Exception e) {
            e.printStackTrace();
            ecNative.showWebsite("https://weibo.com/ExampleStudio");
        }
    }

    /**
     * The dialog is shown even when the clipboard service is missing and nothing was copied.
     */
    public static void OpenWeChat() {    //和微信内复制公众号名称一致
        final Activity activity = GetActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText(null, "ExampleStudio");
                if (cm != null) {
                    cm.setPrimaryClip(mClipData);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ew5Activity.GetContext());
                builder.setTitle("提示");
                builder.setMessage("微信公众号已复制，您可以打开微信搜索关注。");
                builder.setCancelable(false);

                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * If no activity can open the page, the failure is only logged and the user sees nothing.
     */
    public static void OpenTieba() {
        Context context = GetContext();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("https://tieba.baidu.com/f?kw=欧陆战争5");
        intent.setData(content_url);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When WeChat is missing, only a toast appears and nothing is reported to native code;
     * otherwise the `WXEntryActivity` screen is started with the `IntentFrom` extra.
     */
    public void wxSignIn() {
        if (!ecDevice.isInstall(GetContext(), "com.tencent.mm"))   //判断微信是否安装
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GetContext(), "微信app未安装", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Intent intent = new Intent(this, WXEntryActivity.class);
            intent.putExtra("IntentFrom", "ecGame");
            startActivity(intent);
        }
    }

    /**
     * Same pattern as `wxSignIn`, launching `AlipayLoginActivity` when the Alipay app is
     * installed.
     */
    public void AlipaySignIn() {
        if (!ecDevice.isInstall(GetContext(), "com.eg.android.AlipayGphone"))   //判断支付宝是否安装
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GetContext(), "支付宝未安装", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Intent intent = new Intent(this, AlipayLoginActivity.class);
            intent.putExtra("IntentFrom", "ecGame");
            startActivity(intent);
        }
    }

    private enum AccountType {
        ACCOUNT_WECHAT,
        ACCOUNT_ALIPAY
    }

    /**
     * Set by `WeChatLoginFinish` or `AlipayLoginFinish` and read by `AccountLoginFailed` to word
     * its message.
     */
    private AccountType mTempAccountType;

    /**
     * The message reflects the account type of the most recent login finish call, not of
     * `operation`.
     */
    public void AccountLoginFailed(String operation) {
        final ew5Activity context = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                switch (mTempAccountType) {
                    case ACCOUNT_WECHAT:
                        builder.setMessage("关联失败，这可能是因为已经关联了支付宝！");
                        break;

                    case ACCOUNT_ALIPAY:
                        builder.setMessage("关联失败，这可能是因为已经关联了微信！");
                        break;

                    default:
                        builder.setMessage("关联失败！");
                        break;
                }
                builder.setTitle("提示");
                builder.setCancelable(false);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Prefixes the id with "wx": "abc" becomes "wxabc", which is passed to native code with an
     * empty nickname. It closes the `WXEntryActivity` first and needs `mGLView` to exist.
     */
    public void WeChatLoginFinish(String loginDataStr) {
        mTempAccountType = AccountType.ACCOUNT_WECHAT;

        ecLogUtil.ecLogDebug("EW6-WX->Sign in: openid", loginDataStr);

        final String playerId = "wx" + loginDataStr;

        final Activity wxEntryActivity = WXEntryActivity.GetActivity();
        wxEntryActivity.finish();

        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeGameLoginSuccess(playerId, "");
            }
        });
    }

    /**
     * Same as `WeChatLoginFinish` with the prefix "al", and no extra activity to close.
     */
    public void AlipayLoginFinish(String loginDataStr) {
        mTempAccountType = AccountType.ACCOUNT_ALIPAY;

        final String playerId = "al" + loginDataStr;
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeGameLoginSuccess(playerId, "");
            }
        });
    }

    /**
     * `apply()` writes asynchronously, so the value is committed to the "Identity" preferences
     * after this method returns.
     */
    private void SetIdentityStatus(int status) {
        SharedPreferences.Editor editor = GetContext().getSharedPreferences("Identity", Context.MODE_PRIVATE).edit();
        editor.putInt("Identity", status);
        editor.apply();
    }

    private void CheckIdentityResult(String title, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(GetContext());
                builder.setMessage(message);
                builder.setTitle(title);
                builder.setCancelable(false);

                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Not cancelable and its only button calls `JavaExit`, so the time-limit notice always ends
     * the game.
     */
    private void CheckTimeResult(String title, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(GetContext());
                builder.setMessage(message);
                builder.setTitle(title);
                builder.setCancelable(false);

                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ew5Activity.JavaExit();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Success sets the status to 1 both in memory and in preferences, so the play-time timer stops
     * on its next tick. A failed check stores 2 but leaves the in-memory status as it was. A wrong
     * id or a network error only shows a message.
     */
    public void CheckIdentity(String idNumber) {

        ecIdentity.CheckIdentity ic = new ecIdentity.CheckIdentity() {
            @Override
            public void CheckIdentitySuccess() {
                mIdentityStatus = 1;
                SetIdentityStatus(1);
                CheckIdentityResult("实名认证结果", "已满18周岁");
            }

            @Override
            public void CheckIdentityDefeat() {
                SetIdentityStatus(2);
                CheckIdentityResult("实名认证结果", "未满18周岁，进入青少年模式");
            }

            @Override
            public void CheckIdNumberWrong(String str) {
                CheckIdentityResult("实名认证结果", "输入信息有误");
            }

            @Override
            public void NetworkError() {
                CheckIdentityResult("网络异常", "无法连接网络");
            }
        };

        new ecIdentity().startCheckId(idNumber, ic);
    }

    /**
     * Only a failed check produces a message; the other three outcomes are ignored.
     */
    public void CheckName(String name) {

        ecIdentity.CheckIdentity ic = new ecIdentity.CheckIdentity() {
            @Override
            public void CheckIdentitySuccess() {

            }

            @Override
            public void CheckIdentityDefeat() {
                CheckIdentityResult("实名认证结果", "请正确输入姓名");
            }

            @Override
            public void CheckIdNumberWrong(String str) {

            }

            @Override
            public void NetworkError() {

            }
        };

        new ecIdentity().startCheckName(name, ic);
    }

    /**
     * `setText` fires any registered watcher, so each cleared field queues `EditBoxChanged` again.
     */
    public void cleanEditText() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                input2.setText("");
                input3.setText("");
            }
        });
    }
}
