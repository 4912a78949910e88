package com.dortaren.android.whalen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dortaren.android.whalen.ble.BLEDeviceManager;
import com.dortaren.android.whalen.utils.LocaleUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules the jobs rest on that need the app running: the report keys and the saved language.
 */
public class RulesTest extends AppTestBase {

    /** The key of the first report after the fireplace changes these bytes (index, value, ...). */
    private String keyAfter(int... changes) {
        // Each set() posts its own report, but each report copies the state only when the looper
        // runs it, so after idle() the first key already reflects every change.
        keys.clear();
        for (int i = 0; i < changes.length; i += 2) {
            fireplace.set(changes[i], changes[i + 1]);
        }
        idle();
        return keys.get(0);
    }

    @Test
    public void reportKeyIsTheChangeOfHighestPriority() {
        connect();
        // flags: 1 power, 2 fire, 4 temperature control, 8 °F, 16 timer
        assertEquals("FIRE", keyAfter(3, 2));
        // From flags 11 (power, fire, °F), a temperature change outranks a fire-level one, and
        // turning on temperature control (15) outranks both.
        assertEquals("TEMP", keyAfter(2, 1, 4, 5));
        assertEquals("TEMP_CHECK", keyAfter(4, 6, 1, 15));
        assertEquals("POWER", keyAfter(1, 10));
        // Flags 27 brings back power together with the timer, and TIMER outranks POWER.
        assertEquals("TIMER", keyAfter(1, 27, 5, 1, 6, 30));
        assertEquals(30, BLEDeviceManager.getInstance().getSelectedDevice().minuteOfTimer);
        assertEquals("TIMER", keyAfter(2, 1));
        // Clearing the timer bit (27 to 11) gives no key.
        assertNull(keyAfter(1, 11));
    }

    @Test
    public void savedLanguageIndexSwitchesTheLocale() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        assertEquals(-1, LocaleUtils.getLocaleIndex(activity));
        LocaleUtils.initLocale(activity);
        assertEquals("en", LocaleUtils.getLocaleLanguage(activity));

        LocaleUtils.switchLocale(activity, 2);
        assertEquals("es", LocaleUtils.getLocaleLanguage(activity));
        // Index 7 leaves the language Spanish but is still saved as given.
        LocaleUtils.switchLocale(activity, 7);
        assertEquals("es", LocaleUtils.getLocaleLanguage(activity));
        assertEquals(7, LocaleUtils.getLocaleIndex(activity));
        LocaleUtils.switchLocale(activity, 1);
        assertEquals("en", LocaleUtils.getLocaleLanguage(activity));
        assertEquals(1, LocaleUtils.getLocaleIndex(activity));
    }
}
