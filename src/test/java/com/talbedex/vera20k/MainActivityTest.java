/*
 * Robolectric tests of MainActivity that launch it through the package's launch intent, then check
 * its window setup, its tracking of the current surface and input queue, its teardown, and the
 * thread on which openWebsite acts. The tracking and teardown tests read the private fields
 * currentSurface and currentInputQueue by reflection, so renaming those fields breaks these tests.
 */
package com.talbedex.vera20k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.InputQueue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These are the system UI flags the activity is expected to set on its decor view. They are
     * compared as an exact value, not as a mask.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    private ActivityController<MainActivity> launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talbedex.vera20k");
        // Fails early if the launcher entry points at a class other than the one under test.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void launchGoesFullScreenAndStaysImmersive() {
        MainActivity activity = launch().get();
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masks out all other window flags so that only fullscreen and keep-screen-on are checked.
        assertEquals(flags, attributes.flags & flags);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                attributes.layoutInDisplayCutoutMode);
        View decor = activity.getWindow().getDecorView();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

        // After the flags are cleared, losing focus must leave them clear, and only regaining
        // focus restores the full set.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(false);
        assertEquals(0, decor.getSystemUiVisibility());
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
    }

    @Test
    public void lateDestroyOfOlderSurfaceOrQueueKeepsTheNewer() {
        MainActivity activity = launch().get();
        SurfaceHolder first = new SurfaceView(activity).getHolder();
        SurfaceHolder second = new SurfaceView(activity).getHolder();
        activity.surfaceCreated(first);
        activity.surfaceCreated(second);
        // Destroying the older holder after the newer one was created must not clear the field,
        // since that would drop the live surface. The input queue is checked the same way.
        activity.surfaceDestroyed(first);
        assertSame(second, ReflectionHelpers.getField(activity, "currentSurface"));

        InputQueue older = new InputQueue();
        InputQueue newer = new InputQueue();
        activity.onInputQueueCreated(older);
        activity.onInputQueueCreated(newer);
        activity.onInputQueueDestroyed(older);
        assertSame(newer, ReflectionHelpers.getField(activity, "currentInputQueue"));
    }

    @Test
    public void teardownDetachesCallsNativeDestroyAndEndsProcess() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        activity.surfaceCreated(new SurfaceView(activity).getHolder());
        activity.onInputQueueCreated(new InputQueue());
        controller.pause().stop().destroy();
        // After pause, stop and destroy, both fields are null, nothing was logged under the
        // activity's tag and the process was killed.
        assertNull(ReflectionHelpers.getField(activity, "currentSurface"));
        assertNull(ReflectionHelpers.getField(activity, "currentInputQueue"));
        assertTrue(ShadowLog.getLogsForTag("VERA20k").isEmpty());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void openWebsiteFromAnyThreadViewsTheSite() throws InterruptedException {
        MainActivity activity = launch().get();
        Thread caller = new Thread(activity::openWebsite);
        caller.start();
        caller.join();
        // Nothing has started while the main looper still holds pending work, so openWebsite must
        // post its work to the main thread rather than start the activity on the caller's thread.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started intent is a view action on the site's address.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://game-site.example", started.getDataString());
    }
}
