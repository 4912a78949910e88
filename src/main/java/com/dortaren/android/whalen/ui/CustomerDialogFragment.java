/*
 * Agreement dialog showing a bundled HTML page in a WebView, with the Spanish page when the locale
 * language is es. Agreeing opens MainActivity, saves the current app info under version and
 * finishes the host activity; disagreeing ends the process. Tapping outside does not close it.
 */
package com.dortaren.android.whalen.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dortaren.android.whalen.MainActivity;
import com.dortaren.android.whalen.R;
import com.dortaren.android.whalen.utils.CommonsUtil;
import com.dortaren.android.whalen.utils.LocaleUtils;
import com.dortaren.android.whalen.utils.SharepreferenceUtil;

public class CustomerDialogFragment extends DialogFragment {

    public static CustomerDialogFragment newInstance(){
        return new CustomerDialogFragment();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The dialog is built from the host activity, so the fragment must be attached when the
        // framework calls this.
        return getCustomerAgreeDialog(new AlertDialog.Builder(getActivity()),getActivity().getLayoutInflater());
    }

    private Dialog getCustomerAgreeDialog(AlertDialog.Builder adb, LayoutInflater inflate){
        View view = inflate.inflate(R.layout.dialog_layout, null);
        String languageEnv = LocaleUtils.getLocaleLanguage(getActivity());
        WebView webView = view.findViewById(R.id.webView);
        // Only the exact code es picks the Spanish page; every other language gets the default
        // page.
        if(languageEnv.equals("es")){
            webView.loadUrl("file:///android_asset/index_es.html");
        }else{
            webView.loadUrl("file:///android_asset/index.html");
        }//通过WebView的方式来设置自定义View
        adb.setView(view)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // MainActivity starts before the host is finished, and the app info is
                        // saved under version in SharepreferenceUtil's store.
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        SharepreferenceUtil.putAndApply(getActivity(),"version", CommonsUtil.getAppInfo(getActivity()));
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Disagreeing ends the whole process at once, not just the dialog.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);


                    }
                });
        Dialog dialog = adb.create();
        // Outside taps do not dismiss the dialog, so one of the two buttons is normally needed to
        // leave it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
