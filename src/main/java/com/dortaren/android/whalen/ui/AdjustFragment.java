/*
 * Adjustment screen that shows and edits the selected BLE device's temperature and flame settings
 * through two seek bars and fire/wood buttons. Device state arrives as EventBus callbacks
 * (CtrlEvent, EventPowerCheck, EventTemp) and is painted by checkViewState or the power handler.
 * User input goes the other way: it writes fields on the selected BleDevice and then calls
 * sendSetStatusCMD. The fragment keeps its own isFireOn, level and loglevel so later input knows
 * the current mode and the last flame level. Any input while disconnected zeroes the bars and
 * opens CustomAgreeActivity instead.
 */
package com.dortaren.android.whalen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.dortaren.android.whalen.CustomAgreeActivity;
import com.dortaren.android.whalen.R;
import com.dortaren.android.whalen.ble.BLEDeviceManager;
import com.dortaren.android.whalen.ble.BleDevice;
import com.dortaren.android.whalen.ble.CtrlEvent;
import com.dortaren.android.whalen.event.EventModifyFire;
import com.dortaren.android.whalen.event.EventPowerCheck;
import com.dortaren.android.whalen.event.EventTemp;
import com.dortaren.android.whalen.utils.SharepreferenceUtil;
import com.dortaren.android.whalen.wiget.MarkSeekBar;

import de.greenrobot.event.EventBus;

public class AdjustFragment extends BaseFragment implements MarkSeekBar.OnSeekBarChangedListener,View.OnClickListener{
    private static final String TAG = AdjustFragment.class.getSimpleName();
    private ImageView mWoodImageView;
    private ViewGroup mView;
    private MarkSeekBar mTempSeekBar, mWoodSeekBar;
    private Button mFireButton, mWoodButton;
    private ImageView mFireImageView;
    /**
     * Local copy of the mode: true means a wood-bar move sets both fire and match levels, false
     * means it sets only the match level.
     */
    private boolean isFireOn = true;
    /**
     * Last nonzero temperature-bar position, restored when power comes back on with temperature
     * check enabled.
     */
    private int level;
    private ImageView mSeekBarImage;
    /**
     * Last accepted flame level, or 4 after a button tap; the bar snaps back to it when a zero is
     * refused.
     */
    private int loglevel;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,Bundle savedInstanceState) {
        mView = (ViewGroup)inflater.inflate(R.layout.fragment_adjust,container,false);

        return mView;
    }

    /**
     * Views are looked up here, after onCreateView has inflated mView; calling super first also
     * registers this fragment on EventBus and syncs the power toggle.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();

        initListener();


    }

    /**
     * 各个组件的点击事件监听
     */
    private void initListener(){
        mTempSeekBar.setSeekBarChangedListener(this);
        mWoodSeekBar.setSeekBarChangedListener(this);

        mFireButton.setOnClickListener(this);
        mWoodButton.setOnClickListener(this);
    }

    private void initView(){

        mFireButton = mView.findViewById(R.id.fire);
        mWoodButton = mView.findViewById(R.id.wood);

        mSeekBarImage = mView.findViewById(R.id.seekbar_icon);
        mWoodSeekBar = mView.findViewById(R.id.wood_SeekBar);
        mTempSeekBar = mView.findViewById(R.id.temp_SeekBar);

        mFireImageView = mView.findViewById(R.id.image_fire);
        mWoodImageView = mView.findViewById(R.id.image_woods);
    }


    /**
     * power关闭UI显示.
     */
    private void upPowerOffUI() {
        // Level 0 on both level-list images and both bars, with both buttons deselected, is the
        // powered-off look.
        mFireImageView.setImageLevel(0);
        mWoodImageView.setImageLevel(0);
        mTempSeekBar.setProgress(0);
        mWoodSeekBar.setProgress(0);
        mFireButton.setSelected(false);
        mWoodButton.setSelected(false);
    }

    /**
     * power按钮状态改变.
     */
    public void onEventMainThread(EventPowerCheck eventPowerCheck) {
        if(!eventPowerCheck.isOpen()){
            upPowerOffUI();
        }else{
            // The temperature bar returns to the remembered level only if temperature check is on;
            // the flame side always restarts in fire mode at 4, matching the defaults
            // onPowerToggle writes to the device.
            if (BLEDeviceManager.getInstance().getSelectedDevice().isTempCheckOn)
                mTempSeekBar.setProgress(level);
            mWoodSeekBar.setLabels(R.array.firelevel);
            mWoodSeekBar.setProgress(4);
            mFireImageView.setImageLevel(4);
            mWoodImageView.setImageLevel(4);
            mFireButton.setSelected(true);
            mSeekBarImage.setImageResource(R.drawable.adjust_fire);
        }
    }

    /**
     * 接受ctrlevent数据.
     */
    public void onEventMainThread(CtrlEvent ctrlEvent) {
        initPowerButton();
        checkViewState(ctrlEvent.getMsg());
    }

    /**
     * 根据接受到的数据更改ui.
     */
    private void checkViewState(String msg) {
        Log.w("TAG","------adjust-----checkViewState-----");
        BleDevice device = BLEDeviceManager.getInstance().getSelectedDevice();
        if(!device.isPowerOn){
            upPowerOffUI();
        }else{
            if(!device.isTempCheckOn){
                mTempSeekBar.setProgress(0);
            }else{
                if(device.isTempF){
                    mTempSeekBar.setLabels(R.array.tempf_level);
                    if(device.isTempCheckOn){
                        // Bar positions are offsets from the lowest temperature: a tempF of 75
                        // puts the bar at 75 - 61 = 14.
                        mTempSeekBar.setProgress(device.tempF - 61);
                    }
                }else{
                    mTempSeekBar.setLabels(R.array.temp_level);
                    if(device.isTempCheckOn){
                        // Celsius uses an offset of 16, so a tempC of 22 shows as position 6.
                        mTempSeekBar.setProgress(device.tempC - 16);
                    }
                }
            }
            // The selected button and isFireOn follow device.isFireOn, so later bar moves write
            // the right levels; both images show their own device levels.
            if(device.isFireOn){
                mFireButton.setSelected(true);
                mWoodButton.setSelected(false);
                isFireOn = true;
                mWoodSeekBar.setProgress(device.fireLevel);
                mWoodSeekBar.setProgress(device.matchLevel);
                mFireImageView.setImageLevel(device.fireLevel);
                mWoodImageView.setImageLevel(device.matchLevel);
            }else{
                mFireButton.setSelected(false);
                mWoodButton.setSelected(true);
                isFireOn = false;
                mWoodSeekBar.setProgress(device.matchLevel);
                mFireImageView.setImageLevel(device.fireLevel);
                mWoodImageView.setImageLevel(device.matchLevel);
            }
        }
    }

    /**
     * 温度等级改变.
     */
    public void onEventMainThread(EventTemp eventTemp) {
        // Paints the incoming temperature and, when temperature check is on and the level is
        // nonzero, stores it on the device; e.g. isF with level 72 shows position 11 and sets
        // tempF to 72.
        BleDevice device = BLEDeviceManager.getInstance().getSelectedDevice();
        Log.w(TAG,"------Ajust 温度等级 isTempF------"+eventTemp.isF()+":"+eventTemp.getLevel()+";isTempCheckon="+device.isTempCheckOn);
        if(eventTemp.isF()){
            mTempSeekBar.setLabels(R.array.tempf_level);
            if(device.isTempCheckOn){
                mTempSeekBar.setProgress(eventTemp.getLevel() - 61);
                // A level of 0 only repaints and returns before anything is stored or sent.
                if(eventTemp.getLevel()==0){
                    return;
                }
                device.tempF = eventTemp.getLevel();
            }
        }else{
            mTempSeekBar.setLabels(R.array.temp_level);
            if(device.isTempCheckOn){
                mTempSeekBar.setProgress(eventTemp.getLevel() - 16);
                if(eventTemp.getLevel()==0){
                    return;
                }
                device.tempC = eventTemp.getLevel();
            }
        }
        // Reached when the check is off or a value was stored; the state is sent and the unit flag
        // is saved under isTemF, which onPowerToggle reads back.
        BLEDeviceManager.getInstance().sendSetStatusCMD();
        SharepreferenceUtil.putAndApply(getContext(),"isTemF",device.isTempF);
    }

    /**
     * 按键改变.
     */
    @Override
    public void onProgressChanged(MarkSeekBar markSeekBar, int progress) {

        Log.w("TAG","------adjust-----onProgressChanged-----");
        // Any bar move while disconnected resets both bars and opens CustomAgreeActivity with
        // ble=true instead of changing the device.
        if(!BLEDeviceManager.getInstance().isConnection()){
            mTempSeekBar.setProgress(0);
            mWoodSeekBar.setProgress(0);
            Intent it = new Intent(getActivity(), CustomAgreeActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("ble",true);
            getActivity().startActivity(it);
            return;
        }
        BleDevice device = BLEDeviceManager.getInstance().getSelectedDevice();
        if(device == null)
            return;
        // Moving a bar while powered off only turns the power on with defaults; the new position
        // is not applied.
        if(!device.isPowerOn){
            onPowerToggle(true);
            return;
        }
        device.isTimeAdjust = false;
        // Both bars share this listener, so the view id picks the handler.
        switch (markSeekBar.getId()) {
            case R.id.temp_SeekBar:
                onProgressChangedTemp(progress);
                break;
            case R.id.wood_SeekBar:
                onProgressChangedWood(progress);
                break;
        }

    }

    /**
     * 温度按键改变.
     */
    private void onProgressChangedTemp(final int progress) {
        Log.w("TAG","------adjust-----onProgressChangedTemp-----"+progress);
        BleDevice device = BLEDeviceManager.getInstance().getSelectedDevice();
        if(device!=null){
            // Position 0 turns temperature check off and keeps the stored temperature; any other
            // position is an offset, e.g. position 10 gives tempF 71 or tempC 26.
            if(progress==0){
                device.isTempCheckOn = false;
            }else{
                device.isTempCheckOn = true;
                if(device.isTempF){
                    device.tempF = progress + 61;
                }else{
                    device.tempC = progress + 16;
                }
                // Remembered so a later power-on can restore this position.
                level = progress;
            }
            BLEDeviceManager.getInstance().sendSetStatusCMD();
        }
    }

    /**
     * fire level按键改变.
     */
    private void onProgressChangedWood(final int progress) {
        final BleDevice device = BLEDeviceManager.getInstance().getSelectedDevice();
        // Flame level 0 is refused while temperature check is on: the bar snaps back to loglevel
        // and CustomAgreeActivity opens with ble=false.
        if(device.isTempCheckOn&&progress==0){
            mWoodSeekBar.setProgress(loglevel);
            Intent it = new Intent(getActivity(), CustomAgreeActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("ble",false);
            getActivity().startActivity(it);
            return;
        }
        // Other subscribers learn the new level and mode before the device is updated.
        EventModifyFire eventModifyFire = new EventModifyFire();
        eventModifyFire.setLevel(progress);
        eventModifyFire.setFireOn(isFireOn);
        EventBus.getDefault().post(eventModifyFire);

        // In fire mode both images follow the bar; in wood mode only the wood image does.
        if(isFireOn){
            mFireImageView.setImageLevel(progress);
            mWoodImageView.setImageLevel(progress);
        }else{
            mWoodImageView.setImageLevel(progress);
        }
        // An accepted move marks the device powered on; fire mode writes the position to fireLevel
        // and matchLevel, wood mode only to matchLevel, then the state is sent.
        if(device!=null){
            device.isPowerOn = true;
            if(isFireOn){
                mSeekBarImage.setImageResource(R.drawable.adjust_fire);
                device.isFireOn = true;
                device.fireLevel = progress;
                device.matchLevel = progress;
                loglevel = progress;
            }else{
                device.isFireOn = false;
                device.matchLevel = progress;
                mSeekBarImage.setImageResource(R.drawable.adjust_wood);
                loglevel = progress;
            }
            BLEDeviceManager.getInstance().sendSetStatusCMD();
        }
    }

    @Override
    public void onClick(View v) {
        // Button taps while disconnected open CustomAgreeActivity with ble=true and zero both
        // bars.
        if(!BLEDeviceManager.getInstance().isConnection()){
            Intent it = new Intent(getActivity(), CustomAgreeActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("ble",true);
            getActivity().startActivity(it);

            mTempSeekBar.setProgress(0);
            mWoodSeekBar.setProgress(0);
            return;
        }
        BleDevice device = BLEDeviceManager.getInstance().getSelectedDevice();
        if(device == null)
            return;
        switch (v.getId()) {
            case R.id.fire:
               // With power on, the fire button restores fire mode at level 4 for fire and match,
               // repaints, posts the level and sends it; with power off it only powers on, which
               // applies the same defaults.
               if(device.isPowerOn){
                   loglevel = 4;
                   mSeekBarImage.setImageResource(R.drawable.adjust_fire);
                   mFireButton.setSelected(true);
                   mWoodButton.setSelected(false);
                   isFireOn = true;
                   device.isFireOn = true;
                   device.fireLevel = 4;
                   device.matchLevel = 4;
                   mFireImageView.setImageLevel(device.fireLevel);
                   mWoodImageView.setImageLevel(device.matchLevel);
                   mWoodSeekBar.setProgress(device.fireLevel);
                   EventModifyFire eventModifyFire = new EventModifyFire();
                   eventModifyFire.setLevel(device.matchLevel);
                   EventBus.getDefault().post(eventModifyFire);

                   BLEDeviceManager.getInstance().sendSetStatusCMD();
               }else{
                   onPowerToggle(true);
                   return ;
               }
                break;
            case R.id.wood:
                // The wood button switches to wood mode with fireLevel 0 and matchLevel 4, so the
                // fire image goes dark and the bar shows 4.
                if(device.isPowerOn){
                    loglevel = 4;
                    mSeekBarImage.setImageResource(R.drawable.adjust_wood);
                    mFireButton.setSelected(false);
                    mWoodButton.setSelected(true);
                    isFireOn = false;
                    device.isFireOn = false;
                    device.fireLevel = 0;
                    device.matchLevel = 4;
                    mFireImageView.setImageLevel(0);
                    mWoodImageView.setImageLevel(4);
                    mWoodSeekBar.setProgress(device.matchLevel);
                    EventModifyFire eventModifyFire = new EventModifyFire();
                    eventModifyFire.setLevel(4);
                    EventBus.getDefault().post(eventModifyFire);
                    BLEDeviceManager.getInstance().sendSetStatusCMD();
                }else{
                    onPowerToggle(true);
                    return ;
                }
                break;
        }
    }
}
