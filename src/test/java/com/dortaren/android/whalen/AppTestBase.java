package com.dortaren.android.whalen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dortaren.android.whalen.ble.BLEDeviceManager;
import com.dortaren.android.whalen.ble.CtrlEvent;
import com.dortaren.android.whalen.wiget.MarkSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Runs the app as Android would, with the fireplace stand-in from stubs/ answering.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected Fireplace fireplace;
    protected ActivityController<MainActivity> controller;
    protected Activity main;
    /** The keys of the CtrlEvents posted so far. */
    protected final List<String> keys = new ArrayList<>();

    public class KeyListener {
        public void onEvent(CtrlEvent event) {
            keys.add(event.getMsg());
        }
    }

    private final KeyListener keyListener = new KeyListener();

    @Before
    public void freshApp() throws Exception {
        Field instance = BLEDeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        fireplace = new Fireplace(app);
        EventBus.getDefault().register(keyListener);
    }

    @After
    public void closeApp() {
        EventBus.getDefault().unregister(keyListener);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** MainActivity, without the fireplace found yet. */
    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** MainActivity connected to the fireplace, which has reported its state. */
    protected void connect() {
        grantPermissions();
        launch();
        fireplace.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the bar where progress lies, as a user's finger. */
    protected void slide(int id, int progress) {
        MarkSeekBar bar = main.findViewById(id);
        float x = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
    }

    /** The label the bar draws. */
    protected String label(int id) {
        MarkSeekBar bar = main.findViewById(id);
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnTextEvent(0).text;
    }

    protected int progress(int id) {
        return ((MarkSeekBar) main.findViewById(id)).getProgress();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
