/*
 * Simulates an incoming voice call: a banner and an interstitial ad are requested at start, a
 * ringtone loops from 200 ms after creation, and the user can accept or decline. Accepting
 * silences the ring, starts a chronometer from zero and loops a recorded call sound on
 * mMediaPlayer2. A 10-second timer ends an unanswered call, and a 66.5-second timer ends an
 * answered one. The players and timers are fields shared by onCreate, the key handler and
 * onDestroy, which cancels and releases them.
 */
package com.mr.boon.fake.videocall;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class callactiv2 extends Activity {
    /**
     * Replaced by created players in the ringing task and on accept; until accept, mMediaPlayer2
     * is this initial instance, which has no data source.
     */
    MediaPlayer mMediaPlayer = new MediaPlayer();
    MediaPlayer mMediaPlayer2 = new MediaPlayer();
    public Chronometer chronometer;
    public CountDownTimer yourCountDownTimer,yourCountDownTimer2;
    Button accepte,refcall;
    InterstitialAd mInterstitialAd;
    TextView timerTextView;
    long startTime = 0;  private static final long[] Stops = {100};
    LinearLayout Laccept;
    private AdView mAdView;

    private static final long[] THREE_CYCLES = {
           100, 1000  ,1000  ,1000 , 1000 , 1000, 1000, 1000, 1000,1000
   };
    private boolean isStart;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callactiv2);

        // The interstitial and the banner are both requested as soon as the screen opens.
        Showads();
        mAdView = findViewById(R.id.adView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        accepte = findViewById(R.id.acceptcell);
        refcall = findViewById(R.id.refcall);
        Laccept = findViewById(R.id.Lineraccep);

        // Delays the ringtone by 200 ms and skips it if the screen is already finishing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (isFinishing()) return;
                mMediaPlayer = MediaPlayer.create(callactiv2.this, R.raw.ring);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();


            }
        }, 200);


        // Unanswered timeout: after 10 seconds the ring stops, the screen closes and an
        // interstitial is requested.
        yourCountDownTimer = new CountDownTimer(10000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                mMediaPlayer.stop();
                callactiv2.this.finish();
                Showads();
            }
        }.start();


// Started now and restarted on accept, so an answered call lasts 66.5 seconds from the tap before
// the screen closes.
yourCountDownTimer2 = new CountDownTimer(66500, 1000) {

    public void onTick(long millisUntilFinished) {
    }

    public void onFinish() {

        mMediaPlayer.stop();
        mMediaPlayer2.stop();
        callactiv2.this.finish();
    }
}.start();

        accepte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayer.stop();



                yourCountDownTimer2.start();
                yourCountDownTimer.cancel();
                Laccept.setVisibility(View.GONE);
                chronometer = findViewById(R.id.chronometerd);
                chronometer.setVisibility(View.VISIBLE);
                // Setting the base to the current elapsed time makes the chronometer count the
                // call length from 00:00.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                mMediaPlayer2 = MediaPlayer.create(callactiv2.this, R.raw.call1);
                mMediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer2.setLooping(true);
                mMediaPlayer2.start();
            }
        });
        // Decline stops both players, closes the screen and requests an interstitial.
        refcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                mMediaPlayer.stop();
                mMediaPlayer2.stop();
                callactiv2.this.finish();
                Showads();
 }
        });



    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Either volume key silences the ringtone without ending the call, and back stops both
        // players and finishes. Every key still reaches super.onKeyDown, so the default volume and
        // back handling happen as well.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            mMediaPlayer.stop();

        }
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            mMediaPlayer.stop();

        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            mMediaPlayer.stop();
            mMediaPlayer2.stop();
            callactiv2.this.finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates a new interstitial on every call and shows it only from onAdLoaded, after isLoaded
     * confirms that loading finished.
     */
    private void Showads() {

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));


        mInterstitialAd.loadAd(new AdRequest.Builder().build());


        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }
    private void showInterstitial() {

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling both timers keeps their onFinish from running after destruction; releasing
        // frees both players.
        yourCountDownTimer.cancel();
        yourCountDownTimer2.cancel();
        mMediaPlayer.release();
        mMediaPlayer2.release();
    }
}
