package com.dortaren.android.whalen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dortaren.android.whalen.ble.BleDevice;
import com.dortaren.android.whalen.utils.CommonsUtil;

import org.junit.Test;

/**
 * The fireplace frame both ways, and the temperature tables it rests on.
 */
public class FrameTest {

    private static BleDevice device(boolean tempF, int temp) {
        BleDevice device = new BleDevice();
        device.isPowerOn = true;
        device.isFireOn = true;
        device.isTempCheckOn = true;
        device.isTempF = tempF;
        device.isTimerOn = true;
        device.isTimeAdjust = true;
        device.fireLevel = 2;
        device.matchLevel = 5;
        device.tempF = temp;
        device.tempC = temp;
        device.hourOfTimer = 1;
        device.minuteOfTimer = 30;
        return device;
    }

    @Test
    public void frameIsBuiltAndReadBack() {
        byte[] frame = device(true, 70).getWriteDataQuery();
        assertArrayEquals(new byte[]{(byte) 0xA5, 63, 2, 5, 13, 1, 30, (byte) (0xA5 + 63 + 2 + 5 + 13 + 1 + 30)}, frame);
        BleDevice read = new BleDevice();
        assertTrue(read.parseRecData(frame));
        assertArrayEquals(frame, read.getWriteDataQuery());
        assertEquals(70, read.tempF);
        assertEquals(21, read.tempC);

        assertTrue(read.parseRecData(device(false, 18).getWriteDataQuery()));
        assertEquals(18, read.tempC);
        assertEquals(65, read.tempF);
        assertFalse(read.isTempF);

        assertEquals(0, device(true, 90).getWriteDataQuery()[4]);
    }

    @Test
    public void badFramesAreRefusedAndChangeNothing() {
        BleDevice device = device(true, 70);
        byte[] before = device.getWriteDataQuery();
        byte[] shortFrame = new byte[7];
        byte[] header = before.clone();
        header[0] = 0x5A;
        header[7] += 0x5A - (byte) 0xA5;
        byte[] checksum = before.clone();
        checksum[7]++;
        byte[] tempF = device(true, 62).getWriteDataQuery();
        tempF[4]++;
        tempF[7]++;
        byte[] tempC = device(false, 17).getWriteDataQuery();
        tempC[4]++;
        tempC[7]++;
        for (byte[] bad : new byte[][]{null, shortFrame, header, checksum, tempF, tempC}) {
            assertFalse(device.parseRecData(bad));
            assertArrayEquals(before, device.getWriteDataQuery());
        }
    }

    @Test
    public void temperatureConversionsAtTheTableEndsAndOutside() {
        assertEquals(27, CommonsUtil.getTempCFromTempF(82));
        assertEquals(17, CommonsUtil.getTempCFromTempF(62));
        assertEquals(17, CommonsUtil.getTempCFromTempF(61));
        assertEquals(0, CommonsUtil.getTempCFromTempF(84));
        assertEquals(0, CommonsUtil.getTempCFromTempF(0));
        assertEquals(63, CommonsUtil.getTempFFromTempC(17));
        assertEquals(81, CommonsUtil.getTempFFromTempC(26));
        assertEquals(82, CommonsUtil.getTempFFromTempC(27));
        assertEquals(0, CommonsUtil.getTempFFromTempC(16));
    }
}
