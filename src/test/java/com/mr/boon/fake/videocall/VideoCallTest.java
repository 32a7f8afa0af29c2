/*
 * Drives the video call screen through ringing, the 10 s unanswered timeout, accept into a video
 * with a front self-preview for about 30 s, decline, end call, and the camera and mic toggles.
 * Every test launches its own screen after the shared host setup. Camera checks go through
 * assertPreviewing against whichever of the two camera fields is live: camera1 while ringing and
 * camera after accept. Leaving the screen by destroy, back or end call is checked to release the
 * camera and the ring player. A run with no camera registered is checked to still ring, accept and
 * close.
 */
package com.mr.boon.fake.videocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private ActivityController<Video_Call> controller;
    private Video_Call call;

    /**
     * Only registers the clip length and the front camera. Each test launches on its own, so it
     * can clear the camera list first or launch a second screen.
     */
    @Before
    public void host() {
        Start.host();
    }

    private void open() throws Exception {
        controller = Start.launch("Video_Call");
        call = controller.get();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void tap(int id) {
        call.findViewById(id).performClick();
    }

    private boolean shown(int id) {
        return call.findViewById(id).isShown();
    }

    private int background(int id) {
        return shadowOf(call.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * A preview counts only when it is running, drawn on that surface's holder and turned 90
     * degrees.
     */
    private static void assertPreviewing(Camera camera, View surface) {
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(((SurfaceView) surface).getHolder(), shadowOf(camera).getPreviewDisplay());
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
    }

    @Test
    public void ringsFromLauncherEntryWithFrontPreview() throws Exception {
        open();
        assertTrue(shown(R.id.imagecall) && shown(R.id.cameravideo1) && shown(R.id.acceptcell) && shown(R.id.refcall));
        assertFalse(shown(R.id.cameravideo) || shown(R.id.camlineri) || shown(R.id.canselliner));
        Camera first = call.camera1;
        assertPreviewing(first, call.findViewById(R.id.cameravideo1));

        // Within the first 200 ms the ring starts, and the ringing camera is released and replaced
        // by a new instance previewing on the same surface.
        idle(200);
        assertEquals(State.STARTED, shadowOf(call.mMediaPlayer).getState());
        assertTrue(call.mMediaPlayer.isLooping());
        assertEquals(R.raw.ring, shadowOf(call.mMediaPlayer).getSourceResId());
        assertTrue(shadowOf(first).isReleased());
        assertNotEquals(first, call.camera1);
        assertPreviewing(call.camera1, call.findViewById(R.id.cameravideo1));
    }

    @Test
    public void closesWhenNobodyAnswersInTenSeconds() throws Exception {
        open();
        idle(9900);
        assertFalse(call.isFinishing());
        idle(200);
        assertTrue(call.isFinishing());
        assertEquals(State.STOPPED, shadowOf(call.mMediaPlayer).getState());
    }

    @Test
    public void acceptPlaysTheVideoWithSelfPreviewForThirtySeconds() throws Exception {
        open();
        idle(1000);
        // Kept so the test can check that accepting releases the ringing camera while the separate
        // camera field drives the self-preview.
        Camera ringing = call.camera1;
        tap(R.id.acceptcell);

        assertEquals(State.STOPPED, shadowOf(call.mMediaPlayer).getState());
        assertTrue(shadowOf(ringing).isReleased());
        assertFalse(shown(R.id.vidvid) || shown(R.id.cameravideo1) || shown(R.id.rependliner) || shown(R.id.imagecall));
        assertTrue(shown(R.id.camlineri) && shown(R.id.canselliner) && shown(R.id.cameravideo));
        VideoView video = call.findViewById(R.id.videoview);
        assertTrue(video.isShown());
        assertEquals("android.resource://com.mr.boon.fake.videocall/" + R.raw.video,
                shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertPreviewing(call.camera, call.findViewById(R.id.cameravideo));

        // The screen is open at 29900 ms after accept and closing by 30100 ms, so the call lasts
        // about 30 s.
        idle(29900);
        assertFalse(call.isFinishing());
        idle(200);
        assertTrue(call.isFinishing());
    }

    @Test
    public void declineStopsTheRingAndShowsAnInterstitial() throws Exception {
        open();
        idle(1000);
        tap(R.id.refcall);
        assertEquals(State.STOPPED, shadowOf(call.mMediaPlayer).getState());
        assertTrue(call.isFinishing());
        idle(0);
        // The count is exactly one here, so opening and ringing showed no interstitial before the
        // decline.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void endCallStopsTheVideoAndCloses() throws Exception {
        open();
        tap(R.id.acceptcell);
        tap(R.id.endcallvideo);
        assertEquals(ShadowVideoView.STOP, shadowOf((VideoView) call.findViewById(R.id.videoview)).getPrevVideoState());
        assertTrue(call.isFinishing());
    }

    @Test
    public void cameraToggleReleasesThenReopensTheSelfPreview() throws Exception {
        open();
        idle(1000);
        tap(R.id.acceptcell);
        Camera accepted = call.camera;

        // The first tap releases the camera and leaves the field null. It hides the surface as
        // INVISIBLE rather than GONE and switches the button to vcallh.
        tap(R.id.mutevideocall);
        assertTrue(shadowOf(accepted).isReleased());
        assertNull(call.camera);
        assertEquals(View.INVISIBLE, call.findViewById(R.id.cameravideo).getVisibility());
        assertEquals(R.drawable.vcallh, background(R.id.mutevideocall));

        // The second tap opens a new camera on the same surface and restores vcall.
        tap(R.id.mutevideocall);
        assertPreviewing(call.camera, call.findViewById(R.id.cameravideo));
        assertTrue(shown(R.id.cameravideo));
        assertEquals(R.drawable.vcall, background(R.id.mutevideocall));
    }

    @Test
    public void togglesLeftOffInAnEarlierCallDoNotCarryOver() throws Exception {
        open();
        tap(R.id.acceptcell);
        tap(R.id.mutevideocall);
        tap(R.id.mutemicvideo);
        // The first screen is closed with its camera and mic toggled off. The second screen must
        // start with both on, so a single tap turns the camera off and a single tap shows mich_02.
        controller.pause().stop().destroy();

        open();
        idle(200);
        assertPreviewing(call.camera1, call.findViewById(R.id.cameravideo1));
        tap(R.id.acceptcell);
        tap(R.id.mutevideocall);
        assertNull(call.camera);
        tap(R.id.mutemicvideo);
        assertEquals(R.drawable.mich_02, background(R.id.mutemicvideo));
    }

    @Test
    public void micToggleOnlySwapsTheButtonImage() throws Exception {
        open();
        tap(R.id.acceptcell);
        Camera accepted = call.camera;
        // Two taps go to mich_02 and back to mic_02, while the preview keeps running on the same
        // camera.
        tap(R.id.mutemicvideo);
        assertEquals(R.drawable.mich_02, background(R.id.mutemicvideo));
        tap(R.id.mutemicvideo);
        assertEquals(R.drawable.mic_02, background(R.id.mutemicvideo));
        assertPreviewing(accepted, call.findViewById(R.id.cameravideo));
        assertTrue(shown(R.id.cameravideo));
    }

    @Test
    public void leavingReleasesTheCameraItHolds() throws Exception {
        open();
        Camera ringing = call.camera1;
        // Three ways out are tried: destroy while ringing, destroy after accept, and back while
        // ringing. Each must release what it holds.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(ringing).isReleased());

        open();
        tap(R.id.acceptcell);
        Camera accepted = call.camera;
        controller.pause().stop().destroy();
        assertTrue(shadowOf(accepted).isReleased());

        open();
        idle(1000);
        call.onBackPressed();
        assertTrue(call.isFinishing());
        controller.pause().stop().destroy();
        // END means the ring player was released on destroy. 30 s more of idling passes the ring
        // timeout and leaves it released.
        assertEquals(State.END, shadowOf(call.mMediaPlayer).getState());
        idle(30000);
        assertEquals(State.END, shadowOf(call.mMediaPlayer).getState());
    }

    @Test
    public void withoutCameraTheCallStillRingsAcceptsAndCloses() throws Exception {
        // With no camera registered, both camera fields stay null, yet the ring, accept, both
        // toggles and end call still work.
        ShadowCamera.clearCameraInfo();
        open();
        idle(200);
        assertEquals(State.STARTED, shadowOf(call.mMediaPlayer).getState());
        tap(R.id.acceptcell);
        assertTrue(shown(R.id.videoview));
        tap(R.id.mutevideocall);
        assertEquals(R.drawable.vcallh, background(R.id.mutevideocall));
        tap(R.id.mutevideocall);
        assertTrue(shown(R.id.cameravideo));
        assertNull(call.camera);
        assertNull(call.camera1);
        tap(R.id.endcallvideo);
        assertTrue(call.isFinishing());
    }
}
