package com.dortaren.android.whalen.ble;

/**
 * Constants and helpers of the fireplace frame.
 */
public class CMD {

	/** First byte of every frame, in both directions. */
	public static final byte HEADER = (byte) 0xA5;

	/**
	 * 把前len个字节转成十六进制字符串，字节之间用空格隔开
	 */
	public static String bytes2HexString(byte[] data, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
