/*
 * Runs one Bluetooth LE link for the app as a singleton. init gets the adapter and scanner and
 * wires four listeners into a BluetoothLeClass. startBLEScan drops any current link and scans, and
 * the scan callback connects to the first device whose name starts with BLE003U. Once services are
 * discovered, the matching characteristics are stored in a BleDevice that becomes the selected
 * device, and writeCommand sends bytes through its write characteristic. Bytes reported back are
 * compared with the selected device's state so a CtrlEvent naming the changed area is posted on
 * the EventBus, while status text goes to the static tipString and the link state to isConnection.
 */
package com.dortaren.android.whalen.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.dortaren.android.whalen.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * init must run with a Context first; until it succeeds isBLESupported is false, startBLEScan only
 * logs and writeCommand sends nothing.
 */
public class BLEDeviceManager {

	public static final String KEY_RECEIVE_DATA = "KEY_RECEIVE_DATA";
	private static final String TAG = "DATA";
	private static final String UUID_KEY_READ = "0000ffe1-0000-1000-8000-00805f9b34fb";
	private static BLEDeviceManager instance;
	private static String tipString;
	BluetoothManager bluetoothManager;
	private BluetoothLeScanner scanner;
	private boolean isConnection = false;

	public boolean isConnection() {
		return isConnection;
	}

	public void setConnection(boolean isConnection) {
		this.isConnection = isConnection;
	}

	/**
	 * Call only after init has succeeded, since a failed init leaves mBluetoothAdapter null.
	 */
	public boolean isBleOpen() {
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * When false, a matching BLE003U device still stops the scan but is not connected.
	 */
	private boolean autoConnect = true;

	private BluetoothLeClass mBLEClass;
	private BluetoothAdapter mBluetoothAdapter;
	private Context mContext;

	/**
	 * Holds at most one device, because each add in displayGattServices is preceded by a clear.
	 */
	private ArrayList<BleDevice> mDeviceList = new ArrayList<BleDevice>();

	private Timer mRecvTimer;
	private TimerTask mRecvTimerTask;
	private ScanCallback scanCallback = new ScanCallback() {

		@Override
		public void onScanResult(int callbackType, final ScanResult result) {
			super.onScanResult(callbackType, result);
			final BluetoothDevice device = result.getDevice();
			if (device.getName() != null) {
				Log.w(TAG, "搜索设备名称:" + device.getName() + "  address:"
						+ device.getAddress() + " ");
			}

			// Only names starting with BLE003U or SAMS01FP pass; nameless devices and all others
			// are ignored.
			if (!(device.getName() != null && (device.getName()
					.startsWith("BLE003U") || device.getName().startsWith(
					"SAMS01FP")))) {
				return;
			}
			// Only a BLE003U device found while scanning is connected; a name such as
			// "SAMS01FP-2", or any match once scanning has stopped, takes the else branch, which
			// stops the scan and broadcasts "android.show.action".
			if (mScanning && device.getName() != null
					&& device.getName().startsWith("BLE003U")) {
				// Stopping first clears mScanning, so any further BLE003U result that still
				// arrives no longer reaches this connect branch.
				stopBLEScan();
				Log.w(TAG, "准备连接设备:" + device.getName() + "  address:"
						+ device.getAddress() + " ");
				if (autoConnect) {
				if (mContext != null) {
						tipString = mContext.getResources().getString(
								R.string.ble_connecting);
				}
					if (mSendHandler != null) {
						// The connect runs 500 ms later on the looper of the thread that first
						// called getInstance, where mSendHandler was created.
						mSendHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mBLEClass.connect(device.getAddress());
								Log.w(TAG, "自动连接: " + device.getName() + "....");
							}
						}, 500);
					}

					Log.w(TAG, "开始自动连接:" + device.getName() + "....");
				}

			} else {

				stopBLEScan();
				Intent intent = new Intent();
				intent.setAction("android.show.action");
				// Relies on init having set mContext.
				mContext.sendBroadcast(intent);
			}
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			super.onBatchScanResults(results);
		}

		@Override
		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
		}

	};

	private BluetoothLeClass.OnConnectListener mOnConnectListener = new BluetoothLeClass.OnConnectListener() {

		public void onConnect(BluetoothGatt gatt) {
			Log.w(TAG, "connect");
			startRecvTimer();
			if (mContext != null) {
				tipString = mContext.getResources().getString(
						R.string.ble_connected);
				// isConnection becomes true only when init has set mContext.
				setConnection(true);
			}
		}
	};
	private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.w(TAG, "onCharacteristicRead");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {

			// The characteristic value carries the frame from the device.
			final byte[] datas = characteristic.getValue();
			Log.w(TAG, "onCharWrite " + gatt.getDevice().getName() + " write "
					+ characteristic.getUuid().toString() + " -> "
					+ Utils.bytesToHexString(datas));

			// 解析收到的数据，并且检测状态改变的项目
			if (mSelectedDevice == null) {
				// Frames are dropped until service discovery has selected a device.
				return;
			}
			// The new bytes are parsed into the scratch device and compared with the previous
			// state first. mSelectedDevice is only overwritten with the same bytes at the re-parse
			// further down, so that order must be kept. Later checks overwrite the key, giving the
			// priority TIMER > POWER > TEMP_CHECK > TEMP > FIRE. For example, if both the fire
			// level and the power change, the key is "POWER".
			if (mReceiveDataDevice.parseRecData(datas)) {
				String key = null;

				// check fire level
				if (mReceiveDataDevice.fireLevel != mSelectedDevice.fireLevel) {
					key = "FIRE";
				}
				// A change of the match level is reported under the same key as the fire level.
				if (mReceiveDataDevice.matchLevel != mSelectedDevice.matchLevel) {
					key = "FIRE";
				}

				// check temp
				if (mReceiveDataDevice.isTempF != mSelectedDevice.isTempF) {
					key = "TEMP";
				}
				if (mReceiveDataDevice.tempC != mSelectedDevice.tempC) {
					key = "TEMP";
				}
				if (mReceiveDataDevice.tempF != mSelectedDevice.tempF) {
					key = "TEMP";
				}
				if (mReceiveDataDevice.isTempCheckOn != mSelectedDevice.isTempCheckOn) {
					key = "TEMP_CHECK";
				}

				// check power
				if (mReceiveDataDevice.isPowerOn != mSelectedDevice.isPowerOn) {
					// When power turns on, both levels of the selected device are set to 4 ahead
					// of the re-parse below.
					if (mReceiveDataDevice.isPowerOn) {
						mSelectedDevice.fireLevel = 4;
						mSelectedDevice.matchLevel = 4;
					}
					key = "POWER";
				}

				// check timer
				if (mReceiveDataDevice.isTimerOn) {
					mSelectedDevice.hourOfTimer = mReceiveDataDevice.hourOfTimer;
					mSelectedDevice.minuteOfTimer = mReceiveDataDevice.minuteOfTimer;
					key = "TIMER";
				}

				// The re-parse makes the selected device the baseline for the next frame; if it
				// fails, no event is posted.
				if (mSelectedDevice.parseRecData(datas) == false) {
					Log.e(TAG,
							"onCharacteristicWrite:--->"
									+ mSelectedDevice.parseRecData(datas));
					return;
				}

				Log.e(TAG, "onCharacteristicWrite: key--->" + key);
				// 更加标志位，发送事件
				if (key != null) {
					Log.w(TAG,
							"状态改变值:" + key.toString()
									+ mReceiveDataDevice.isTempCheckOn + ":"
									+ mSelectedDevice.isTempCheckOn);
					EventBus.getDefault().post(new CtrlEvent(key));
				} else {
					EventBus.getDefault().post(new CtrlEvent(key));
					Log.w(TAG, "温度、定时、火焰没有更新！");
				}
			}
		}

	};
	private BluetoothLeClass.OnDisconnectListener mOnDisConnectListener = new BluetoothLeClass.OnDisconnectListener() {

		@Override
		public void onDisconnect(BluetoothGatt gatt) {
			Log.w(TAG, "onDisconnect");
			// Cancels the timer started in onConnect, so no timer outlives the link.
			clearRecvTimer();
			if (mContext != null) {
				tipString = mContext.getResources().getString(
						R.string.ble_disconnected);
				setConnection(false);
			}
		}
	};

	private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {

		@Override
		public void onServiceDiscover(BluetoothGatt gatt) {
			displayGattServices(mBLEClass.getSupportedGattServices());
		}
	};

	/**
	 * True from a started scan until stopBLEScan; startBLEScan and the scan callback both branch
	 * on it.
	 */
	private boolean mScanning;

	/**
	 * Scratch target reused for every frame; it is only compared against and never becomes the
	 * selected device.
	 */
	private BleDevice mReceiveDataDevice = new BleDevice();

	/**
	 * Null until discovery finds both characteristics; startBLEScan and stopBLE reset it.
	 */
	private BleDevice mSelectedDevice = null;

	private Handler mSendHandler = new Handler();

	/**
	 * Prefixes are lowercased because UUID.toString yields lowercase hex, so "0000FFE1" matches
	 * any UUID string starting with 0000ffe1; notify and write share this prefix, so one
	 * characteristic can fill both roles.
	 */
	private String mUUIDNotify = "0000FFE1";

	private String mUUIDService = "0000FFE0";

	private String mUUIDWrite = "0000FFE1";

	/**
	 * 清空定时器
	 */
	private void clearRecvTimer() {
		if (mRecvTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is nulled and
			// startRecvTimer builds a new one.
			mRecvTimer.cancel();
			mRecvTimer = null;
		}
		if (mRecvTimerTask != null) {
			mRecvTimerTask.cancel();
			mRecvTimerTask = null;
		}
	}

	/**
	 * 查找、连接设备后，系统会查找设备上的服务类型
	 */
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null) {
			Log.w(TAG, "没有发现UUID");
			return;
		}

		Log.w(TAG, "发现Service UUID 个数:" + gattServices.size());
		// One BleDevice is filled across all services and stored once it has both a notify and a
		// write characteristic.
		BleDevice bleDevice = new BleDevice();
		for (BluetoothGattService gattService : gattServices) {

			Log.w(TAG, "-->service type:"
					+ Utils.getServiceType(gattService.getType()));
			Log.w(TAG, "-->includedServices size:"
					+ gattService.getIncludedServices().size());
			Log.w(TAG, "-->service uuid:" + gattService.getUuid());

			if (gattService.getUuid() != null
					&& gattService.getUuid().toString()
							.startsWith(mUUIDService.toLowerCase())) {
				Log.w(TAG, "发现UUID符合的Service: "
						+ gattService.getUuid().toString());

				List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					Log.w(TAG, "---->char uuid:" + gattCharacteristic.getUuid().toString());
					Log.w(TAG, "---->char permission:" + Utils.getCharPermission(gattCharacteristic.getPermissions()));
					Log.w(TAG, "---->char property:" + Utils.getCharPropertie(gattCharacteristic.getProperties()));

					byte[] data = gattCharacteristic.getValue();
					if (data != null && data.length > 0) {
						Log.w(TAG, "---->char value:" + new String(data));
					}

					if (gattCharacteristic.getUuid() != null
							&& gattCharacteristic.getUuid().toString().startsWith(mUUIDNotify.toLowerCase())) {
						Log.w(TAG, "保存通知的Characteristic :" + gattCharacteristic.getUuid().toString());
						bleDevice.setCharacteristicNotify(gattCharacteristic);
						// Notifications are switched on so the device can push frames without
						// being polled.
						mBLEClass.setCharacteristicNotification(gattCharacteristic, true);
					}

					if (gattCharacteristic.getUuid() != null
							&& gattCharacteristic.getUuid().toString().startsWith(mUUIDWrite.toLowerCase())) {
						Log.w(TAG, "保存可写的Characteristic :" + gattCharacteristic.getUuid().toString());
						bleDevice.setCharacteristicWrite(gattCharacteristic);
					}

					// 保存设备
					if (bleDevice.getCharacteristicNotify() != null
							&& bleDevice.getCharacteristicWrite() != null) {
						mDeviceList.clear();
						mDeviceList.trimToSize();
						mDeviceList.add(bleDevice);
						mSelectedDevice = bleDevice;
					}

					// 发现符合的UUID的Service，end
					if (mDeviceList != null && mDeviceList.size() > 0) {
						Log.w(TAG, "发现UUID符合的Service后，跳出");
						if (mContext != null) {
							tipString = mContext.getResources().getString(
									R.string.ble_can_use);
						}
					}
				}
			}

			// This check runs once per service inside the loop; for services [other, matching] the
			// first pass sets the ble_not_exit tip and the second sets ble_can_use and stops the
			// scan.
			if (mDeviceList.size() == 0) {
				Log.w(TAG, "没有选中一个设备");
				if (mContext != null) {
					tipString = mContext.getResources().getString(
							R.string.ble_not_exit);
				}
			} else {
				mSelectedDevice = mDeviceList.get(0);
				stopBLEScan();
			}
		}
	}

	// 单例的方式
	public static BLEDeviceManager getInstance() {
		// Created on first call, which also fixes the thread whose looper mSendHandler uses.
		if (instance == null) {
			instance = new BLEDeviceManager();
		}
		return instance;
	}

	public BleDevice getSelectedDevice() {
		return mSelectedDevice;
	}

	/**
	 * The application context is kept so the singleton holds no Activity. If initialize fails, the
	 * adapter is disabled and both fields are nulled, so isBLESupported returns false. Any
	 * exception is logged and nulls both fields too.
	 */
	public void init(Context context) {
		mContext = context.getApplicationContext();

		try {
			// The manager is kept across repeated init calls; the adapter and BluetoothLeClass are
			// fetched again each time.
			if (bluetoothManager == null) {
				bluetoothManager = (BluetoothManager) mContext
						.getSystemService(Context.BLUETOOTH_SERVICE);

			}
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter != null) {
				// If Bluetooth is still off right after enable, getBluetoothLeScanner returns null
				// and startBLEScan will not scan until init runs again.
				mBluetoothAdapter.enable();
				scanner = mBluetoothAdapter.getBluetoothLeScanner();

				mBLEClass = new BluetoothLeClass(mContext);
				if (!mBLEClass.initialize()) {
					Log.w(TAG, "Unable to initialize Bluetooth");
					mBluetoothAdapter.disable();
					mBluetoothAdapter = null;
					mBLEClass = null;
				} else {
					// Listeners are attached only when initialize succeeds.
					mBLEClass.setOnServiceDiscoverListener(mOnServiceDiscover);
					mBLEClass.setOnDataAvailableListener(mOnDataAvailable);
					mBLEClass.setOnConnectListener(mOnConnectListener);
					mBLEClass.setOnDisconnectListener(mOnDisConnectListener);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to initialize Bluetooth", e);
			mBluetoothAdapter = null;
			mBLEClass = null;
		}

	}

	public boolean isBLESupported() {
		return mBluetoothAdapter != null;
	}

	/**
	 * 发送查询当前状态的命令
	 *
	 */
	public void sendSetStatusCMD() {
		if (mSelectedDevice != null) {
			// Does nothing until discovery has selected a device.
			writeCommand(mSelectedDevice.getWriteDataQuery());
		}
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	public void startBLEScan() {
		if (isBLESupported()) {
			// Stopping first leaves mScanning false, so each call restarts the scan rather than
			// being ignored.
			stopBLEScan();
			if (!mScanning) {
				mSelectedDevice =null;
				// The current link is dropped so the scan callback can connect again.
				mBLEClass.disconnect();
				Log.w(TAG, "断开蓝牙连接");
				if (scanner != null) {
					scanner.startScan(scanCallback);
					mScanning = true;
					Log.w(TAG, "开始搜索设备......");

					if (mContext != null) {
						tipString = mContext.getResources().getString(
								R.string.ble_scanning);
						Log.w(TAG, "tipString --->" + tipString);
					}
				}
				// The list is cleared even when no scanner exists and no scan started.
				mDeviceList.clear();
				mDeviceList.trimToSize();
			}
		} else {
			Log.w(TAG, "该设备不支持BLE");
		}
	}

	/**
	 * 开启接收定时器，每秒运行一次
	 */
	public void startRecvTimer() {
		Log.d(TAG, "startRecvTimer()");
		// Clearing first keeps repeated connects from leaving two timers running.
		clearRecvTimer();
		mRecvTimer = new Timer();
		mRecvTimerTask = new TimerTask() {

			@Override
			public void run() {
			}
		};
		// First run after 1000 ms, then every 1000 ms on the Timer's own thread.
		mRecvTimer.schedule(mRecvTimerTask, 1000, 1000);
	}

	public void stopBLE() {
		Log.e(TAG, "stopBLE");
		// While scanning, only the scan stops and the link and selection are kept; otherwise the
		// selection is cleared and the link dropped, and isConnection is left to the disconnect
		// listener.
		if (mScanning){
			
			stopBLEScan();
		}else{
			mSelectedDevice =null;
			if (mBLEClass != null) {
				// The disconnect is posted, so it runs on the Handler's looper rather than the
				// caller's thread.
				mSendHandler.post(new Runnable() {

					@Override
					public void run() {
						mBLEClass.disconnect();
						Log.w(TAG, "断开 BLE connection");
					}
				});
			}
			if (mContext != null) {
				tipString = mContext.getResources().getString(
						R.string.ble_disconnected);
	
			}
		}
	}

	public void stopBLEScan() {

		// Does nothing when not scanning, so callers may call it unconditionally.
		if (scanner != null && mScanning) {
			scanner.stopScan(scanCallback);
			mScanning = false;
			Log.w(TAG, "停止搜索设备......");
		}

	}

	public void writeCommand(byte[] data) {

		if (mBLEClass == null) {
			Log.w(TAG, "mBLEClass == null");
		}
		if (mSelectedDevice == null) {
			Log.w(TAG, "mSelectedDevice == null");

			// Falls back to the single entry kept by displayGattServices.
			if (mDeviceList != null && mDeviceList.size() > 0) {
				mSelectedDevice = mDeviceList.get(0);

				Log.w(TAG, "mSelectedDevice 设定");
			}
		}
		if (mBLEClass != null && mSelectedDevice != null) {

			if (mSelectedDevice.getCharacteristicWrite() != null) {

				// The bytes are set on the characteristic object before the write, which sends
				// that object's current value.
				mSelectedDevice.getCharacteristicWrite().setValue(data);
				mBLEClass.writeCharacteristic(mSelectedDevice
						.getCharacteristicWrite());
				Log.e(TAG,
						"***************************************************");
				Log.e(TAG,
						"发送的数据:" + CMD.bytes2HexString(data, data.length));
				Log.e(TAG,
						"***************************************************");

			}
		} else {
			// Reached when mBLEClass or mSelectedDevice is null; a selected device lacking a write
			// characteristic returns without logging.
			Log.w(TAG, "发送数据：设备的写Characteristic不存在");
		}
	}

}
