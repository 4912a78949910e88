package com.dortaren.android.whalen.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.dortaren.android.whalen.utils.CommonsUtil;

/**
 * State of one fireplace and its two characteristics. Both directions use the same 8-byte frame:
 * header, flags, fireLevel, matchLevel, temperature number, hourOfTimer, minuteOfTimer, checksum.
 */
public class BleDevice {

	private static final int FRAME_LENGTH = 8;

	public boolean isPowerOn;
	public boolean isFireOn;
	public int fireLevel;
	public int matchLevel;
	public boolean isTempCheckOn;
	public boolean isTempF;
	public int tempC;
	public int tempF;
	public boolean isTimerOn;
	public int hourOfTimer;
	public int minuteOfTimer;
	public boolean isTimeAdjust;

	private BluetoothGattCharacteristic mCharacteristicNotify;
	private BluetoothGattCharacteristic mCharacteristicWrite;

	public BluetoothGattCharacteristic getCharacteristicNotify() {
		return mCharacteristicNotify;
	}

	public void setCharacteristicNotify(BluetoothGattCharacteristic characteristic) {
		mCharacteristicNotify = characteristic;
	}

	public BluetoothGattCharacteristic getCharacteristicWrite() {
		return mCharacteristicWrite;
	}

	public void setCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
		mCharacteristicWrite = characteristic;
	}

	/**
	 * 根据当前状态生成要发送的数据
	 */
	public byte[] getWriteDataQuery() {
		byte[] data = new byte[FRAME_LENGTH];
		data[0] = CMD.HEADER;
		data[1] = (byte) ((isPowerOn ? 1 : 0) | (isFireOn ? 2 : 0) | (isTempCheckOn ? 4 : 0)
				| (isTempF ? 8 : 0) | (isTimerOn ? 16 : 0) | (isTimeAdjust ? 32 : 0));
		data[2] = (byte) fireLevel;
		data[3] = (byte) matchLevel;
		data[4] = (byte) (isTempF ? indexOf(CommonsUtil.tempF, tempF) : indexOf(CommonsUtil.tempC, tempC));
		data[5] = (byte) hourOfTimer;
		data[6] = (byte) minuteOfTimer;
		data[7] = checksum(data);
		return data;
	}

	/**
	 * 解析收到的数据；数据不合法时返回false，不改变任何状态
	 */
	public boolean parseRecData(byte[] data) {
		if (data == null || data.length != FRAME_LENGTH || data[0] != CMD.HEADER
				|| data[7] != checksum(data)) {
			return false;
		}
		int flags = data[1];
		boolean tempIsF = (flags & 8) != 0;
		int number = data[4] & 0xFF;
		if (number >= (tempIsF ? CommonsUtil.tempF : CommonsUtil.tempC).length) {
			return false;
		}
		isPowerOn = (flags & 1) != 0;
		isFireOn = (flags & 2) != 0;
		isTempCheckOn = (flags & 4) != 0;
		isTempF = tempIsF;
		isTimerOn = (flags & 16) != 0;
		isTimeAdjust = (flags & 32) != 0;
		fireLevel = data[2];
		matchLevel = data[3];
		if (isTempF) {
			tempF = CommonsUtil.tempF[number];
			tempC = CommonsUtil.getTempCFromTempF(tempF);
		} else {
			tempC = CommonsUtil.tempC[number];
			tempF = CommonsUtil.getTempFFromTempC(tempC);
		}
		hourOfTimer = data[5];
		minuteOfTimer = data[6];
		return true;
	}

	private static byte checksum(byte[] data) {
		int sum = 0;
		for (int i = 0; i < FRAME_LENGTH - 1; i++) {
			sum += data[i];
		}
		return (byte) sum;
	}

	private static int indexOf(int[] table, int value) {
		for (int i = 0; i < table.length; i++) {
			if (table[i] == value) {
				return i;
			}
		}
		return 0;
	}
}
