package com.mr.boon.fake.videocall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Robolectric stands in for the phone. This opens one screen from its launcher entry,
 * as the launcher does, lets the first second pass and prints the views that show.
 * Run: mvn -q test -Dtest=Start -Dscreen=Video_Call (or -Dscreen=callactiv2)
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Length of the audio clips in res/raw: ring and call1 both last ten seconds. */
    static final int CLIP_MS = 10000;

    /** The host's part: the media player knows the clips' lengths, and there is one front camera. */
    static void host() {
        // Every data source reports 10 000 ms and no preparation delay, so players start without
        // waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 faces front. A test that clears camera info leaves the screen with no
        // camera.
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Finds the screen's launcher entry through the package manager and starts it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch(String screen) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Only activities in this package with a MAIN/LAUNCHER entry in the manifest can be
        // opened.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        for (ResolveInfo entry : context.getPackageManager().queryIntentActivities(main, 0)) {
            String name = entry.activityInfo.name;
            // screen must be the simple class name. For example, "Video_Call" matches the package
            // name plus ".Video_Call".
            if (name.equals(context.getPackageName() + "." + screen)) {
                Intent intent = new Intent(main).setClassName(context, name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setup drives the activity through create, start, resume and visible. The
                // caller's T must be this class, since the cast is unchecked.
                return Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup();
            }
        }
        // Unknown or non-launcher screens fail here instead of returning null.
        throw new IllegalArgumentException("no launcher entry for " + screen);
    }

    @Test
    public void start() throws ClassNotFoundException {
        host();
        Activity screen = launch(System.getProperty("screen", "Video_Call")).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println(screen.getClass().getSimpleName() + " shows:");
        print(screen.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // isShown is false under any hidden parent, so a hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
