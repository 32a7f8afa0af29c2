/*
 * Simulates an incoming video call: the front camera previews on surfaceView1 behind a ringing
 * screen, and accepting switches to surfaceView with a bundled video shown beside the camera. A
 * looping ringtone starts 200 ms after creation. Two countdown timers bound the call: an
 * unanswered call ends after 10 seconds and an answered one 30 seconds after the accept tap. The
 * camera fields, the previewing flag and camToggles are shared by onCreate, the click handlers,
 * showcam1 and the stop helpers, so each open or release has to keep previewing in step with
 * whichever camera was opened last. onDestroy releases the cameras, timers and players.
 */
package com.mr.boon.fake.videocall;

import android.app.Activity;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

public class Video_Call extends Activity implements SurfaceHolder.Callback{

    /**
     * The delayed ringing task replaces this with a player created from R.raw.ring; mMediaPlayer2
     * is never replaced in this class, so the stop and release calls on it act on this initial
     * instance.
     */
    MediaPlayer mMediaPlayer = new MediaPlayer();
    MediaPlayer mMediaPlayer2 = new MediaPlayer();

    public Chronometer chronometer;
    public CountDownTimer yourCountDownTimer,yourCountDownTimer2;

    /**
     * camera previews on surfaceHolder for the answered-call view and camera1 on surfaceHolder1
     * for the ringing view; both are opened on a front-facing camera.
     */
    Camera camera,camera1;
    SurfaceView surfaceView,surfaceView1;
    SurfaceHolder surfaceHolder,surfaceHolder1;
    /**
     * previewing1 is never assigned after this, so stopcam1 gates camera1 only on its being
     * non-null, while previewing is set and cleared by both cameras' paths.
     */
    boolean previewing = true,previewing1 = true;
    LinearLayout Laccept,Lcancel;
    LinearLayout camliner,vidvid,camvv,Limag;
    Button accepte,refcall;
    InterstitialAd mInterstitialAd;

    /**
     * Each screen starts its own counters at 0. Only their parity matters: even means the next tap
     * turns the feature off, odd means it turns it back on.
     */
    private int camToggles=0,micToggles=0;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video__call);
        final Button mutevideocall = findViewById(R.id.mutevideocall);
        final VideoView videoview = findViewById(R.id.videoview);
        final Button mutevideomic = findViewById(R.id.mutemicvideo);
        Button endcall = findViewById(R.id.endcallvideo);
        accepte = findViewById(R.id.acceptcell);
        refcall = findViewById(R.id.refcall);
        Limag = findViewById(R.id.imagecall);
        Laccept = findViewById(R.id.rependliner);
        camliner = findViewById(R.id.camlineri);
        Lcancel = findViewById(R.id.canselliner);
        vidvid = findViewById(R.id.vidvid);
        camvv = findViewById(R.id.camevv);

        surfaceView = findViewById(R.id.cameravideo);
        surfaceHolder = surfaceView.getHolder();
        // Both holders report to this activity, whose surface callbacks are empty; previews are
        // attached right after each camera is opened instead.
        surfaceHolder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS was needed for camera previews on old platform levels and is
        // ignored on newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The video stays hidden until the call is accepted.
        videoview.setVisibility(View.GONE);

        surfaceView1 = findViewById(R.id.cameravideo1);
        surfaceHolder1 = surfaceView1.getHolder();
        surfaceHolder1.addCallback(this);
        surfaceHolder1.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Each front-facing camera found is opened into camera1 in turn, so with several front
        // cameras the last one is kept. A RuntimeException from Camera.open, as when the camera is
        // busy or permission is missing, leaves camera1 null, and the preview is then skipped.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try{camera1 = Camera.open(i);}catch (RuntimeException e){}

            }
        }
        if (camera1!= null  ) {
            try {
                camera1.setPreviewDisplay(surfaceHolder1);
                camera1.startPreview();

                // A 90-degree rotation matches the sensor's landscape output to a portrait screen.
                camera1.setDisplayOrientation(90);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Posting to the main looper delays the ringtone by 200 ms. The isFinishing check keeps it
        // from starting if the screen was already closed, for example by a fast decline.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (isFinishing()) return;
                mMediaPlayer = MediaPlayer.create(Video_Call.this, R.raw.ring);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();

                // Two calls move camToggles forward by 2, so its parity is unchanged afterwards. If
                // camToggles starts even, the first call stops both cameras and the second reopens
                // the front camera on surfaceHolder1, because stopcam1 left previewing false.
                showcam1();
                showcam1();

            }
        }, 200);



        // Ring timeout: if the call is not accepted within 10 seconds, the ringtone stops and the
        // screen closes. Accepting cancels this timer.
        yourCountDownTimer = new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {

                mMediaPlayer.stop();

                Video_Call.this.finish();
            }
        }.start();


        // Call-length timer, started here alongside the ring timeout and started again on accept,
        // so its 30 seconds count from the tap. Before acceptance the 10-second timer finishes the
        // activity first, and onDestroy then cancels this one.
        yourCountDownTimer2 = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {

                mMediaPlayer.stop();
                mMediaPlayer2.stop();
                Video_Call.this.finish();
            }
        }.start();


        accepte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Releases the ringing-screen camera before the front camera is opened again for
                // the answered view, since a camera still held by camera1 would make Camera.open
                // fail and leave camera null.
                stopcam1();
                vidvid.setVisibility(View.GONE);
                videoview.setVisibility(View.VISIBLE);
                surfaceView1.setVisibility(View.GONE);
                surfaceView.setVisibility(View.VISIBLE);

                Camera.CameraInfo info = new Camera.CameraInfo();

                // discover the number of cameras available
                int numberOfCameras = Camera.getNumberOfCameras();

                // go through them one by one, opening the front-facing one
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try{camera = Camera.open(i);}catch (RuntimeException e){}

                    }
                }

                if (camera!= null  ) {
                    try {
                        camera.setPreviewDisplay(surfaceHolder);
                        camera.startPreview();
                        // Marks the new preview as running so a later stopcam or mute tap can
                        // release it.
                        previewing = true;
                        camera.setDisplayOrientation(90);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                // Answering silences the ringtone, restarts the 30-second timer from now and
                // cancels the 10-second ring timeout, then swaps the accept controls for the
                // in-call controls.
                mMediaPlayer.stop();
                yourCountDownTimer2.start();
                yourCountDownTimer.cancel();
                camliner.setVisibility(View.VISIBLE);
                Lcancel.setVisibility(View.VISIBLE);
                Laccept.setVisibility(View.GONE);
                Limag.setVisibility(View.GONE);



                // Plays a video from a raw resource in this package, addressed by its resource id.
                videoview.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video));
                videoview.start();

            }
        });

        refcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Declining stops both players, requests an interstitial ad and closes the screen;
                // the ad is shown from its load callback.
                mMediaPlayer.stop();
                mMediaPlayer2.stop();
                Showads();

                Video_Call.this.finish();

            }
        });
        endcall.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {

                // Ending the call only stops the video here; the camera, timers and players are
                // released by onDestroy once finish takes effect.
                videoview.stopPlayback();
                videoview.pause();
              Video_Call.this.finish();

            }
        });

        // Once the ringing task has run, camToggles is 2. The first tap therefore takes the even
        // branch and turns the camera off, and the second tap, at camToggles 3, turns it back on.
        mutevideocall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Even camToggles: release the camera and hide its preview. Odd camToggles: show
                // the preview again and reopen the front camera if it was released.
                if (camToggles%2==0) {

                    stopcam();

                    surfaceView.setVisibility(View.INVISIBLE);
                  camToggles=camToggles+1;
                    mutevideocall.setBackground(getResources().getDrawable(R.drawable.vcallh));
                }else {
                    camToggles=camToggles+1;
                    surfaceView.setVisibility(View.VISIBLE);
                    // previewing is false only after a release, so a preview that is already
                    // running is not opened a second time.
                    if(!previewing){


                        Camera.CameraInfo info = new Camera.CameraInfo();

                        // discover the number of cameras available
                        int numberOfCameras = Camera.getNumberOfCameras();

                        // go through them one by one, opening the front-facing one
                        for (int i = 0; i < numberOfCameras; i++) {
                            Camera.getCameraInfo(i, info);
                            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                try{camera = Camera.open(i);}catch (RuntimeException e){}

                            }
                        }
                        if (camera!= null  ) {
                            try {
                                camera.setPreviewDisplay(surfaceHolder);
                                camera.startPreview();
                                previewing = true;
                                camera.setDisplayOrientation(90);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The icon goes back to the camera-on drawable whether or not a camera could
                    // be reopened.
                    mutevideocall.setBackground(getResources().getDrawable(R.drawable.vcall));


                }


            }
        });


        mutevideomic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        // Only the button image alternates here, and no audio is muted. micToggles
                        // 0 shows mich_02, 1 shows mic_02, 2 shows mich_02 again, and so on by
                        // parity.
                        if (micToggles%2==0) {
                            micToggles=micToggles+1;
                            mutevideomic.setBackground(getResources().getDrawable(R.drawable.mich_02));

                        }else {
                            micToggles=micToggles+1;
                            mutevideomic.setBackground(getResources().getDrawable(R.drawable.mic_02));
                        }

            }
        });


    }
    /**
     * Toggle helper driven by the shared camToggles counter. It releases the cameras on even values
     * and restores the surfaceView1 preview on odd ones.
     */
    private void showcam1() {
         // The even branch hides surfaceView, not surfaceView1, so the ringing preview view stays
         // visible while its camera is released.
         if (camToggles%2==0) {
                    stopcam1();

                    surfaceView.setVisibility(View.INVISIBLE);
                    camToggles=camToggles+1;

                }else {
                    camToggles=camToggles+1;
                    surfaceView1.setVisibility(View.VISIBLE);
                    // Reads the shared previewing flag, which stopcam1 clears when it releases
                    // camera1, so this branch reopens the front camera only after such a release.
                    if(!previewing){
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        int numberOfCameras = Camera.getNumberOfCameras();
                        for (int i = 0; i < numberOfCameras; i++) {
                            Camera.getCameraInfo(i, info);
                            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                try{camera1 = Camera.open(i);}catch (RuntimeException e){}

                            }
                        }
                        if (camera1 != null  ) {
                            try {
                                camera1.setPreviewDisplay(surfaceHolder1);
                                camera1.startPreview();
                                previewing = true;
                                camera1.setDisplayOrientation(90);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }



    }

    /**
     * Left empty: previews are attached when the cameras open, not when surfaces are created,
     * changed or destroyed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
    /**
     * Opens the default camera with Camera.open(), which picks the first back-facing camera or
     * returns null when there is none. It then previews on surfaceHolder, but only when no preview
     * is marked as running.
     */
    private void startcam(){
        if(!previewing){
            camera = Camera.open();
            if (camera != null  ) {
                try {
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                    previewing = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Releasing also nulls camera and clears previewing, so repeated calls, such as from the mute
     * button and then onDestroy, do nothing the second time.
     */
    private void stopcam(){
        if (camera != null  && previewing) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;

        }

    }
    /**
     * The first block clears previewing, so whenever camera1 is released here, the second block's
     * check fails and camera is left for a later call to release.
     */
    private void stopcam1(){
        if (camera1 != null  && previewing1) {
            camera1.stopPreview();
            camera1.release();
            camera1 = null;
            previewing = false;

        }
        if (camera != null  && previewing) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;

        }

    }

    /**
     * Builds a fresh interstitial on every call, using the ad unit from string resources, and
     * shows it from onAdLoaded once loading has finished.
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

    /**
     * isLoaded keeps show from being called on an ad that has not finished loading.
     */
    private void showInterstitial() {

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();


        // Runs on every exit path, including timeouts, decline and end call. Cancelling the timers
        // keeps their onFinish from acting on a destroyed screen.
        stopcam1();
        stopcam();
        yourCountDownTimer.cancel();
        yourCountDownTimer2.cancel();
        mMediaPlayer.release();
        mMediaPlayer2.release();


    }
}
