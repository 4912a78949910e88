package com.dortaren.android.whalen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dortaren.android.whalen.ui.CustomerDialogFragment;
import com.dortaren.android.whalen.utils.CommonsUtil;
import com.dortaren.android.whalen.utils.LocaleUtils;
import com.dortaren.android.whalen.utils.SharepreferenceUtil;

/**
 * Launcher. Shows the agreement until the current version has been agreed to, then opens
 * MainActivity. Started with the extra "ble" it shows a notice instead: true, the fireplace is not
 * connected; false, temperature control is on, so the flame can't be set to 0.
 */
public class CustomAgreeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtils.initLocale(this);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("ble")) {
            new AlertDialog.Builder(this)
                    .setMessage(intent.getBooleanExtra("ble", true) ? R.string.notice_not_connected : R.string.notice_temp_check)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        } else if (SharepreferenceUtil.get(this, "version", "").equals(CommonsUtil.getAppInfo(this))) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (savedInstanceState == null) {
            CustomerDialogFragment.newInstance().show(getSupportFragmentManager(), "agree");
        }
    }
}
