package com.dortaren.android.whalen.ble;

/**
 * Posted by BLEDeviceManager after a device report; the key names what changed (FIRE, TEMP,
 * TEMP_CHECK, POWER, TIMER) and is null when nothing did.
 */
public class CtrlEvent {

	private String msg;

	public CtrlEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
