/*
 * Base for the app's screens: it finds the optional power toggle and title views, registers the
 * fragment on EventBus for its view's lifetime, and keeps the toggle and title in step with the
 * selected BLE device and the stored app name. Toggle changes write power defaults onto the
 * device, send them and post EventPowerCheck so each registered screen can repaint. The app name
 * lives in a private SharedPreferences file and is read again on each resume.
 */
package com.dortaren.android.whalen.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dortaren.android.whalen.CustomAgreeActivity;
import com.dortaren.android.whalen.R;
import com.dortaren.android.whalen.ble.BLEDeviceManager;
import com.dortaren.android.whalen.ble.BleDevice;
import com.dortaren.android.whalen.event.EventModifyTitle;
import com.dortaren.android.whalen.event.EventPowerCheck;
import com.dortaren.android.whalen.utils.SharepreferenceUtil;
import com.zcw.togglebutton.ToggleButton;

import de.greenrobot.event.EventBus;

public class BaseFragment extends Fragment implements ToggleButton.OnToggleChanged{
    private static final String SP_NAME = "SP_NAME";
    protected static final String SP_KEY_APP_NAME = "app_name";

    protected ToggleButton mPowerButton;
    protected TextView mTitle;


    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPowerButton = view.findViewById(R.id.toggle);
        // Layouts without a toggle get no listener, and initPowerButton skips them too.
        if (mPowerButton != null) {
            mPowerButton.setOnToggleChanged(this);
        }
        mTitle = view.findViewById(R.id.title);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses must call super here to receive events. This pairs with unregister in
        // onDestroyView, as this runs again each time the view is made again.
        EventBus.getDefault().register(this);
        initPowerButton();



    }


    @Override
    public void onResume() {
        super.onResume();
        initTitle();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Falls back to the default name when the fragment has no activity or no name is stored.
     */
    protected  String getName(){
        String name ="My Hearth FirePlace";
        SharedPreferences sp = getSp();
        if(sp != null){
            name = sp.getString(SP_KEY_APP_NAME,"My Hearth FirePlace");
        }
        return name;
    }


    protected void saveName(String name){
        // Empty or null names are ignored, so the stored name cannot be cleared here.
        if(TextUtils.isEmpty(name)){
            return;
        }
        SharedPreferences sp = getSp();
        if(sp != null){
            sp.edit().putString(SP_KEY_APP_NAME,name).apply();
        }
    }

    protected SharedPreferences getSp(){
        SharedPreferences sp = null;
        // Returns null when the fragment is not attached; getName and saveName both check for
        // that.
        FragmentActivity activity = getActivity();
        if(activity != null){
            sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp;
    }


    protected void initTitle() {
        if(mTitle!=null){
            mTitle.setText(getName());
        }
    }

    protected void initPowerButton(){
        // Does nothing without a toggle view or a selected device; otherwise the toggle shows
        // device.isPowerOn.
        BleDevice device = BLEDeviceManager.getInstance().getSelectedDevice();
        if(mPowerButton!=null&&device!=null){
            if(device.isPowerOn){
                mPowerButton.setToggleOn();
            }else{
                mPowerButton.setToggleOff();
            }
        }

    }

    /**
     * EventBus delivers onEventMainThread on the main thread, so the view can be set directly.
     */
    public void onEventMainThread(EventModifyTitle event) {
        if(mTitle!=null){
            mTitle.setText(event.getTitle());
        }
    }

    @Override
    public void onToggle(boolean isSelect) {
        Log.e("TAG", "onToggle: " + isSelect);
        // When disconnected the change is not applied and CustomAgreeActivity opens with ble=true.
        if(BLEDeviceManager.getInstance().isConnection()){
            onPowerToggle(isSelect);
        }else{
            Intent it = new Intent(getActivity(), CustomAgreeActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("ble",true);
            getActivity().startActivity(it);
        }
    }

    protected void onPowerToggle(boolean isSelect){
        BleDevice device =  BLEDeviceManager.getInstance().getSelectedDevice();
        // Without a selected device nothing is changed, sent or posted.
        if(device==null){

        }else{
            // Power on resets fire mode at level 4 for fire and match, stops the timer and reloads
            // the unit from isTemF (default true); power off keeps the levels and only stops the
            // timer.
            if(isSelect){
                device.isPowerOn = true;
                device.isFireOn = true;
                device.fireLevel = 4;
                device.matchLevel = 4;
                device.isTimerOn = false;
                device.isTempF = (Boolean) SharepreferenceUtil.get(getContext(),"isTemF",true);
            }else{
                device.isPowerOn = false;
                device.isTimerOn = false;
            }
            BLEDeviceManager.getInstance().sendSetStatusCMD();
            EventBus.getDefault().post(new EventPowerCheck(isSelect));
        }
    }
}
