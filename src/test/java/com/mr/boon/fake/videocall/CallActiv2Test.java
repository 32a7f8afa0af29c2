/*
 * Drives the ringing screen, launched from its launcher entry, on Robolectric's paused main
 * looper. Virtual time is moved forward with idle to check the ring, the unanswered timeout,
 * accept with its chronometer and call audio, decline, and the volume and back keys. Start.host
 * gives every clip a 10 s length, and both players loop, so the screen can only close through its
 * own timers. Interstitials and banners are counted through the log lines that the ad classes
 * write.
 */
package com.mr.boon.fake.videocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Chronometer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class CallActiv2Test {
    private ActivityController<callactiv2> controller;
    private callactiv2 call;

    @Before
    public void open() throws Exception {
        Start.host();
        controller = Start.launch("callactiv2");
        call = controller.get();
    }

    /**
     * Runs each main-looper task that falls due within ms of virtual time. The clock stands still
     * otherwise, so timers fire only here.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean shown(int id) {
        return call.findViewById(id).isShown();
    }

    /**
     * Each show call writes one line under this tag, so this counts the interstitials shown since
     * launch.
     */
    private int interstitials() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    private State state(MediaPlayer player) {
        return shadowOf(player).getState();
    }

    private void press(int keyCode) {
        call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void ringsFromLauncherEntryWithAdsShown() {
        assertTrue(shown(R.id.adView3) && shown(R.id.acceptcell) && shown(R.id.refcall));
        assertFalse(shown(R.id.chronometerd));
        // The interstitial's load callback is posted to the main looper, so the counts are read
        // only after some idling.
        idle(200);
        assertEquals(1, interstitials());
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
        assertEquals(State.STARTED, state(call.mMediaPlayer));
        assertTrue(call.mMediaPlayer.isLooping());
        assertEquals(R.raw.ring, shadowOf(call.mMediaPlayer).getSourceResId());
    }

    @Test
    public void closesWhenNobodyAnswersInTenSeconds() {
        // The screen is still open at 9900 ms and closing by 10100 ms, which pins the timeout near
        // 10 s. Closing also shows a second interstitial.
        idle(9900);
        assertFalse(call.isFinishing());
        idle(200);
        assertTrue(call.isFinishing());
        assertEquals(State.STOPPED, state(call.mMediaPlayer));
        assertEquals(2, interstitials());
    }

    @Test
    public void acceptPlaysCallAudioUnderChronometerFor66AndAHalfSeconds() {
        idle(1000);
        call.findViewById(R.id.acceptcell).performClick();
        // The clock moves only under idle, so this reading is the moment of the click. That is why
        // the base must match it exactly and the text reads 00:00.
        long accepted = SystemClock.elapsedRealtime();

        assertEquals(State.STOPPED, state(call.mMediaPlayer));
        assertFalse(shown(R.id.Lineraccep));
        Chronometer chronometer = call.findViewById(R.id.chronometerd);
        assertTrue(chronometer.isShown());
        assertEquals(accepted, chronometer.getBase());
        assertEquals("00:00", chronometer.getText().toString());
        assertEquals(State.STARTED, state(call.mMediaPlayer2));
        assertTrue(call.mMediaPlayer2.isLooping());
        assertEquals(R.raw.call1, shadowOf(call.mMediaPlayer2).getSourceResId());

        // The screen is open at 66400 ms after accept and closing by 66600 ms, so the call lasts
        // about 66.5 s. The looping 10 s clip cannot end it.
        idle(66400);
        assertFalse(call.isFinishing());
        idle(200);
        assertTrue(call.isFinishing());
        assertEquals(State.STOPPED, state(call.mMediaPlayer2));
    }

    @Test
    public void declineStopsTheRingClosesAndRequestsAnInterstitial() {
        idle(1000);
        call.findViewById(R.id.refcall).performClick();
        assertEquals(State.STOPPED, state(call.mMediaPlayer));
        assertTrue(call.isFinishing());
        // idle(0) runs tasks already posted without moving the clock, which lets the second
        // interstitial appear.
        idle(0);
        assertEquals(2, interstitials());

        // After destroy, 70 s of idling passes both the 10 s ring timeout and the 66.5 s call
        // length. The count stays at 2, so neither timer fires on the closed screen.
        controller.pause().stop().destroy();
        idle(70000);
        assertEquals(2, interstitials());
    }

    @Test
    public void volumeKeysSilenceTheRingAndBackHangsUp() throws Exception {
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            // Each key gets a freshly launched screen, so the second key is not tested on a ring
            // that is already silent. The controller field still holds the screen from open.
            call = Start.<callactiv2>launch("callactiv2").get();
            idle(1000);
            press(key);
            assertEquals(State.STOPPED, state(call.mMediaPlayer));
            assertFalse(call.isFinishing());
        }
        // Accept and back act on the screen launched last in the loop.
        call.findViewById(R.id.acceptcell).performClick();
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(State.STOPPED, state(call.mMediaPlayer2));
        assertTrue(call.isFinishing());
    }
}
