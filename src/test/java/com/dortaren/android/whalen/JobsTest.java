package com.dortaren.android.whalen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.dortaren.android.whalen.ble.BLEDeviceManager;
import com.dortaren.android.whalen.event.EventModifyTitle;
import com.dortaren.android.whalen.event.EventTemp;
import com.dortaren.android.whalen.utils.SharepreferenceUtil;
import com.dortaren.android.whalen.wiget.MarkSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import de.greenrobot.event.EventBus;

/**
 * One test a job, each checked on what the user sees and on what the fireplace received.
 */
public class JobsTest extends AppTestBase {

    private static final int POWER = 1, TEMP_CHECK = 4, TEMP_F = 8;

    private Activity start(Intent intent) {
        return Robolectric.buildActivity(CustomAgreeActivity.class, intent).setup().get();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private View help(int id) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("help").getView().findViewById(id);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private int level(int id) {
        return ((ImageView) main.findViewById(id)).getDrawable().getLevel();
    }

    private void assertNotice(boolean ble) {
        Intent notice = nextStarted();
        assertEquals(CustomAgreeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(ble, notice.getBooleanExtra("ble", !ble));
    }

    @Test
    public void firstStartShowsTheAgreementAndALaterStartSkipsIt() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity agree = start(launcher);
        WebView page = dialog().findViewById(R.id.webView);
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(agree.isFinishing());
        assertEquals("1.0", SharepreferenceUtil.get(app, "version", ""));

        ShadowDialog.reset();
        Activity again = start(launcher);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void savedSpanishLocaleLoadsTheSpanishAgreement() {
        app.getSharedPreferences("launcher", Context.MODE_PRIVATE).edit().putInt("language", 2).commit();
        start(new Intent(Intent.ACTION_MAIN));
        WebView page = dialog().findViewById(R.id.webView);
        assertEquals("file:///android_asset/index_es.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void noticesShowTheirTextAndOkClosesThem() {
        Activity notConnected = start(new Intent().putExtra("ble", true));
        assertEquals(app.getString(R.string.notice_not_connected),
                text(dialog().findViewById(android.R.id.message)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(notConnected.isFinishing());

        start(new Intent().putExtra("ble", false));
        assertEquals(app.getString(R.string.notice_temp_check),
                text(dialog().findViewById(android.R.id.message)));
    }

    @Test
    public void connectsAfterThePermissionsAreGranted() {
        launch();
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        grantPermissions();
        String[] permissions = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[permissions.length];
        main.onRequestPermissionsResult(1, permissions, granted);
        fireplace.advertise();
        idle();
        assertFalse("the connect waits 500 ms", fireplace.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();

        assertTrue(fireplace.isConnected());
        assertTrue(BLEDeviceManager.getInstance().isConnection());
        assertEquals(3, BLEDeviceManager.getInstance().getSelectedDevice().fireLevel);
        assertEquals("ON", text(main.findViewById(R.id.toggle)));
        assertEquals(3, progress(R.id.wood_SeekBar));
        assertEquals("My Hearth FirePlace", text(main.findViewById(R.id.title)));
    }

    @Test
    public void deviceReportRedrawsBothTabs() {
        connect();
        // The Adjust tab's view is destroyed and made again, as a pager or back stack does.
        FragmentManager fm = ((AppCompatActivity) main).getSupportFragmentManager();
        fm.beginTransaction().detach(fm.findFragmentByTag("adjust")).commitNow();
        fm.beginTransaction().attach(fm.findFragmentByTag("adjust")).commitNow();
        fireplace.set(1, fireplace.state()[1] & ~POWER);
        idle();
        assertEquals("POWER", keys.get(keys.size() - 1));
        assertEquals("OFF", text(main.findViewById(R.id.toggle)));
        assertEquals("OFF", text(help(R.id.toggle)));
        assertEquals(0, progress(R.id.wood_SeekBar));
        assertEquals(0, level(R.id.image_fire));
        assertFalse(main.findViewById(R.id.fire).isSelected());
    }

    @Test
    public void powerToggleSwitchesTheFireplaceOffAndOn() {
        connect();
        main.findViewById(R.id.toggle).performClick();
        idle();
        assertEquals(0, fireplace.state()[1] & POWER);
        assertEquals(0, progress(R.id.wood_SeekBar));
        assertEquals("OFF", text(help(R.id.toggle)));

        help(R.id.toggle).performClick();
        idle();
        assertEquals(POWER, fireplace.state()[1] & POWER);
        assertEquals(4, fireplace.state()[2]);
        assertEquals(4, progress(R.id.wood_SeekBar));
        assertEquals("ON", text(main.findViewById(R.id.toggle)));
        assertTrue(main.findViewById(R.id.fire).isSelected());
    }

    @Test
    public void withoutAConnectionControlsOpenTheNotice() {
        grantPermissions();
        launch();
        main.findViewById(R.id.toggle).performClick();
        assertNotice(true);
        slide(R.id.wood_SeekBar, 2);
        assertNotice(true);
        assertEquals(0, progress(R.id.wood_SeekBar));
        main.findViewById(R.id.fire).performClick();
        assertNotice(true);
    }

    @Test
    public void temperatureBarSetsDegreesFahrenheitAndCelsius() {
        connect();
        slide(R.id.temp_SeekBar, 9);
        assertEquals("70", label(R.id.temp_SeekBar));
        byte[] state = fireplace.state();
        assertEquals(TEMP_CHECK | TEMP_F, state[1] & (TEMP_CHECK | TEMP_F));
        assertEquals(13, state[4]); // 70 °F in CommonsUtil.tempF

        fireplace.set(1, state[1] & ~TEMP_F);
        fireplace.set(4, 5); // 23 °C
        idle();
        assertEquals(11, ((MarkSeekBar) main.findViewById(R.id.temp_SeekBar)).getMax());
        assertEquals("23", label(R.id.temp_SeekBar));
        slide(R.id.temp_SeekBar, 2);
        assertEquals(10, fireplace.state()[4]); // 18 °C

        slide(R.id.temp_SeekBar, 0);
        assertEquals(0, fireplace.state()[1] & TEMP_CHECK);
    }

    @Test
    public void flameBarSetsFireOrLogLevelAndKeepsAboveZeroUnderTemperatureControl() {
        connect();
        slide(R.id.wood_SeekBar, 2);
        assertArrayEquals(new byte[]{2, 2}, new byte[]{fireplace.state()[2], fireplace.state()[3]});
        assertEquals(2, level(R.id.image_fire));
        assertEquals(2, level(R.id.image_woods));

        main.findViewById(R.id.wood).performClick();
        idle();
        slide(R.id.wood_SeekBar, 5);
        assertArrayEquals(new byte[]{0, 5}, new byte[]{fireplace.state()[2], fireplace.state()[3]});
        assertEquals(0, level(R.id.image_fire));
        assertEquals(5, level(R.id.image_woods));
        assertEquals(R.drawable.adjust_wood,
                shadowOf(((ImageView) main.findViewById(R.id.seekbar_icon)).getDrawable()).getCreatedFromResId());

        slide(R.id.temp_SeekBar, 5);
        slide(R.id.wood_SeekBar, 0);
        assertEquals(5, progress(R.id.wood_SeekBar));
        assertEquals(5, fireplace.state()[3]);
        assertNotice(false);
    }

    @Test
    public void fireAndWoodButtonsSwitchTheMode() {
        connect();
        main.findViewById(R.id.wood).performClick();
        idle();
        assertTrue(main.findViewById(R.id.wood).isSelected());
        assertFalse(main.findViewById(R.id.fire).isSelected());
        assertEquals(0, fireplace.state()[1] & 2);
        assertArrayEquals(new byte[]{0, 4}, new byte[]{fireplace.state()[2], fireplace.state()[3]});
        assertEquals(0, level(R.id.image_fire));

        main.findViewById(R.id.fire).performClick();
        idle();
        assertTrue(main.findViewById(R.id.fire).isSelected());
        assertEquals(2, fireplace.state()[1] & 2);
        assertArrayEquals(new byte[]{4, 4}, new byte[]{fireplace.state()[2], fireplace.state()[3]});
        assertEquals(4, level(R.id.image_fire));
    }

    @Test
    public void eventTempSetsTheTemperatureAndSavesTheUnit() {
        connect();
        fireplace.set(1, fireplace.state()[1] | TEMP_CHECK);
        idle();
        EventBus.getDefault().post(new EventTemp(true, 70));
        assertEquals(9, progress(R.id.temp_SeekBar));
        idle();
        assertEquals(13, fireplace.state()[4]);
        assertEquals(true, SharepreferenceUtil.get(app, "isTemF", false));
    }

    @Test
    public void titleIsSavedNameAndFollowsEventModifyTitle() {
        app.getSharedPreferences("SP_NAME", Context.MODE_PRIVATE).edit().putString("app_name", "Den").commit();
        connect();
        assertEquals("Den", text(main.findViewById(R.id.title)));
        EventBus.getDefault().post(new EventModifyTitle("Lounge"));
        assertEquals("Lounge", text(main.findViewById(R.id.title)));
        assertEquals("Lounge", text(help(R.id.title)));
    }

    @Test
    public void helpRowsOpenTheVendorPageAndShowTheVersion() {
        connect();
        main.findViewById(R.id.tab_help).performClick();
        idle();
        assertTrue(help(R.id.version).isShown());
        assertEquals("1.0", text(help(R.id.version)));
        for (int row : new int[]{R.id.email, R.id.instruction, R.id.instruction_1, R.id.video, R.id.iPhone_number}) {
            help(row).performClick();
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://www.fireplace-vendor.example/fp_care", view.getDataString());
        }
    }

    @Test
    public void closingTheAppDisconnects() {
        connect();
        controller.pause().stop().destroy();
        controller = null;
        idle();
        assertFalse(fireplace.isConnected());
        assertFalse(BLEDeviceManager.getInstance().isConnection());
        assertNull(BLEDeviceManager.getInstance().getSelectedDevice());
    }
}
