/*
 * Runs the native "main" library inside a NativeActivity, keeping the window fullscreen,
 * immersive, screen-on and drawn into display cutouts. It tracks the current surface and input
 * queue so onDestroy can replay their destroy callbacks before the native teardown hook, then end
 * the process. openWebsite posts a browser intent to the UI thread, so it can be called from any
 * thread.
 */
package com.talbedex.vera20k;

import android.app.NativeActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.InputQueue;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

public final class MainActivity extends NativeActivity {
    private boolean nativeReady;
    private SurfaceHolder currentSurface;
    private InputQueue currentInputQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("main");
        // Set only if loadLibrary returned; a load failure throws out of onCreate first.
        nativeReady = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
			    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(attributes);
        immersive();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again on regaining focus, since system bars can be
        // revealed while focus is away.
        if (hasFocus) immersive();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
	currentSurface = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
	// Cleared only when the holder matches, so a late callback for an older holder cannot drop the
	// current one.
	if (currentSurface == holder) currentSurface = null;
    }

    @Override
    public void onInputQueueCreated(InputQueue queue) {
	super.onInputQueueCreated(queue);
	currentInputQueue = queue;
    }

    @Override
    public void onInputQueueDestroyed(InputQueue queue) {
	super.onInputQueueDestroyed(queue);
	if (currentInputQueue == queue) currentInputQueue = null;
    }

    private void immersive() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    public void openWebsite() {
        runOnUiThread(() -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game-site.example"))));
    }

    @Override
    protected void onDestroy() {
	// Gives the native side the release callbacks for any surface or queue still held, before
	// nativeActivityDestroy runs.
	if (currentSurface != null) surfaceDestroyed(currentSurface);
	if (currentInputQueue != null) onInputQueueDestroyed(currentInputQueue);
	if (nativeReady) {
	    try {
		nativeActivityDestroy();
	    } catch (UnsatisfiedLinkError exception) {
		Log.e("VERA20k", "Native destroy callback unavailable", exception);
	    }
	}
	super.onDestroy();
	// Ends the process after teardown, so the next launch loads the library with fresh native
	// state.
	if (nativeReady) Process.killProcess(Process.myPid());
    }

    private static native void nativeActivityDestroy();
}
