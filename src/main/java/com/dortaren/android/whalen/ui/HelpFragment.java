/*
 * Help screen whose five rows each open the same web page through ACTION_VIEW, with the app info
 * from CommonsUtil shown as the version text. Power toggle and title handling come from
 * BaseFragment; this class only resyncs the toggle when a CtrlEvent arrives while a device is
 * selected.
 */
package com.dortaren.android.whalen.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dortaren.android.whalen.R;
import com.dortaren.android.whalen.ble.BLEDeviceManager;
import com.dortaren.android.whalen.ble.BleDevice;
import com.dortaren.android.whalen.ble.CtrlEvent;
import com.dortaren.android.whalen.utils.CommonsUtil;

public class HelpFragment extends BaseFragment implements View.OnClickListener{

    private LinearLayout email,remoteIn,assembly,video,iphone;
    private ViewGroup mView;
    private TextView mVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are found here so onActivityCreated, which runs later, can attach listeners to
        // them.
        mView = (ViewGroup)inflater.inflate(R.layout.fragment_help, container, false);
        email = mView.findViewById(R.id.email);
        remoteIn = mView.findViewById(R.id.instruction);
        assembly = mView.findViewById(R.id.instruction_1);
        video = mView.findViewById(R.id.video);
        iphone = mView.findViewById(R.id.iPhone_number);
        mVersion = mView.findViewById(R.id.version);
        return mView;
    }
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Calling super registers the fragment on EventBus, so CtrlEvent delivery starts here.
        super.onActivityCreated(savedInstanceState);
        email.setOnClickListener(this);
        remoteIn.setOnClickListener(this);
        assembly.setOnClickListener(this);
        video.setOnClickListener(this);
        iphone.setOnClickListener(this);
        mVersion.setText(CommonsUtil.getAppInfo(getActivity()));
    }
    public void onEventMainThread(CtrlEvent ctrlEvent) {
        check(ctrlEvent.getMsg());
    }

    /**
     * The message text is not used; the event only refreshes the toggle when a device is selected.
     */
    private void check(String msg) {
        BleDevice device = BLEDeviceManager.getInstance().getSelectedDevice();
        if(device!=null){
            initPowerButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        Intent intent=null;
        // All five row ids share one branch, so every row opens the same address; any other id
        // does nothing.
        switch(v.getId()){
            case R.id.email:
            case R.id.instruction:
            case R.id.instruction_1:
            case R.id.video:
            case R.id.iPhone_number:
                intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.fireplace-vendor.example/fp_care"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
