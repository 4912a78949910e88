package com.dortaren.android.whalen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortaren.android.whalen.ble.Utils;
import com.dortaren.android.whalen.wiget.MarkSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as Android would, with the fireplace stand-in nearby,
 * and prints what the Adjust tab shows: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Fireplace fireplace = new Fireplace(app);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity agree = Robolectric.buildActivity(CustomAgreeActivity.class, launcher).setup().get();
        System.out.println("Agreement shown; pressing Agree");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(agree).getNextStartedActivity()).setup().get();

        fireplace.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Fireplace connected: " + fireplace.isConnected());
        System.out.println("Title: " + ((TextView) main.findViewById(R.id.title)).getText());
        System.out.println("Power: " + ((TextView) main.findViewById(R.id.toggle)).getText());
        print(main, "Temperature", R.id.temp_SeekBar);
        print(main, "Flame/log", R.id.wood_SeekBar);
        System.out.println("Mode: " + (main.findViewById(R.id.fire).isSelected() ? "Fire" : "")
                + (main.findViewById(R.id.wood).isSelected() ? "Wood" : ""));
        System.out.println("Fireplace state: " + Utils.bytesToHexString(fireplace.state()));
    }

    private static void print(Activity main, String name, int id) {
        MarkSeekBar bar = main.findViewById(id);
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        System.out.println(name + ": " + ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnTextEvent(0).text
                + " (step " + bar.getProgress() + " of " + bar.getMax() + ")");
    }
}
