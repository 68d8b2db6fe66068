/*
 * Hosts the game and links it to ads, analytics and remote config. onCreate fills the ad pool,
 * starts a remote-config fetch for the ad interval and creates the handler. The static entry
 * points showAd and RecordGame post codes 3 and 4 to that handler, which shows an ad or logs a
 * score event. IsOverTime and RecordTime share a seconds timestamp that spaces ads more than
 * adInterval minutes apart. Back presses open an exit prompt, and a wake lock is held from
 * creation or resume until pause.
 */
package com.dorrania.mahjong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    AlertDialog altDialog;

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Consumes every back-key event so the default handling never closes the activity; onBack
     * shows the exit prompt instead.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }


    /**
     * Builds the prompt once and reuses it on later back presses. The button labelled yes ends the
     * app; the one labelled no does nothing beyond the dialog closing itself.
     */
    public void onBack() {
        if (altDialog == null) {
            altDialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(R.string.are_u_sure)
                    .setNegativeButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    // Ends the process as well, so nothing keeps running after
                                    // finish.
                                    System.exit(0);
                                }
                            })
                    .setPositiveButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                }
                            }).create();
            altDialog.show();
        } else {
            altDialog.show();
        }
    }

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        PowerManager pm=(PowerManager)this.getSystemService(Context.POWER_SERVICE);
        mWakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyTAG");
        mWakeLock.acquire();

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // Must come before addUnit, which builds each ad with the stored context.
        AdManager.init(this);
        AdManager.get().addUnit("YOUR_AD_UNIT_ID_1")
                .addUnit("YOUR_AD_UNIT_ID_2")
                .addUnit("YOUR_AD_UNIT_ID_3");




        //remote config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        // Runs whether or not the fetch succeeded, so it reads either the fetched
                        // value or the XML default. Until this runs, adInterval keeps its initial
                        // 1.5 minutes.
                        adInterval = (float) mFirebaseRemoteConfig.getDouble("ad_interval");//unit minute
                    }
                });



        // Created on the thread running onCreate, so messages are handled there. showAd and
        // RecordGame need this assignment to have happened first.
        handler = new MyHandler(AppActivity.this);

        super.onCreate(savedInstanceState);

    }



    @Override
    protected void onPause() {
        super.onPause();
        // Clears the field so onResume knows to acquire a new lock.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private static InterstitialAd mInterstitialAd;

    static MyHandler handler;

    /**
     * May be called from any thread; it only queues code 3, and the handler decides whether an ad
     * is actually shown.
     */
    public static void showAd()
    {
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessage(msg);

    }

    public PowerManager.WakeLock mWakeLock;

    @Override
    protected void onResume() {
        super.onResume();
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
                    "My Tag");
            mWakeLock.acquire();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWakeLock != null)
            mWakeLock.release();
    }



    /**
     * Holds the activity weakly so a queued message does not keep it alive; messages arriving
     * after it is collected are dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<AppActivity> mOuter;

        public MyHandler(AppActivity out) {
            mOuter = new WeakReference<>(out);
        }

        @Override
        public void handleMessage(Message msg) {
            AppActivity activity = mOuter.get();
            if (activity != null) {

                if (msg.what == 3) {


                    mInterstitialAd = AdManager.get().getAd();

                    if(mInterstitialAd != null )
                    {
                        // Shows an ad only when one is loaded and the interval has passed;
                        // RecordTime then restarts the interval.
                        if (IsOverTime()) {
                            mInterstitialAd.show();
                            RecordTime();
                        }
                    }

                }
                else if (msg.what == 4) {

                    mFirebaseAnalytics.logEvent("post_score", null);

                }
            }
        }
    }


    private static float adInterval=1.5f;//minute
    private static long recordTime;
    /**
     * Compares the seconds since the last shown ad with adInterval converted to seconds.
     * recordTime starts at zero, so the first check passes. For example, an adInterval of 1.5
     * gives 90 seconds: a pass of 90 returns false and 91 returns true, because the difference
     * must be strictly positive.
     */
    public static boolean IsOverTime()
    {
        long currentTime = System.currentTimeMillis()/1000;
        long pass = currentTime-recordTime;

        float subInterval =adInterval*60.0f;

        Log.d("adInterval", String.format("pass:%d,duration:%f", pass, subInterval));


        if(pass-subInterval >0)
        {
            return true;
        }

        return false;
    }


    /**
     * Stores whole seconds to match IsOverTime.
     */
    public static void RecordTime()
    {
        recordTime = System.currentTimeMillis()/1000;

    }
    /**
     * Queues code 4, which logs a post_score analytics event without parameters on the handler's
     * thread.
     */
    public static void RecordGame()
    {

        Message msg = handler.obtainMessage();
        msg.what = 4;
        handler.sendMessage(msg);

    }


}
