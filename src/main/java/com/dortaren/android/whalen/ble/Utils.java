package com.dortaren.android.whalen.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * Text for the logs.
 */
public class Utils {

	public static String bytesToHexString(byte[] data) {
		if (data == null) {
			return "";
		}
		return CMD.bytes2HexString(data, data.length);
	}

	public static String getServiceType(int type) {
		return type == BluetoothGattService.SERVICE_TYPE_PRIMARY ? "PRIMARY" : "SECONDARY";
	}

	public static String getCharPermission(int permission) {
		return flags(permission, new int[] {
				BluetoothGattCharacteristic.PERMISSION_READ,
				BluetoothGattCharacteristic.PERMISSION_WRITE }, new String[] {
				"READ", "WRITE" });
	}

	public static String getCharPropertie(int property) {
		return flags(property, new int[] {
				BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_INDICATE }, new String[] {
				"READ", "WRITE", "WRITE_NO_RESPONSE", "NOTIFY", "INDICATE" });
	}

	private static String flags(int value, int[] bits, String[] names) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bits.length; i++) {
			if ((value & bits[i]) != 0) {
				sb.append(names[i]).append(' ');
			}
		}
		return sb.toString().trim();
	}
}
