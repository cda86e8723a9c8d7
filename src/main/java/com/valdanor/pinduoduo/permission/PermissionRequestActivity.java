/*
 * An activity that, once created, asks the user for the first permission listed in its launch
 * intent through PermissionHelper. It then passes the system's answer to either the default or the
 * custom PermissionHelper result handler, chosen by an intent extra. Both ways of finishing it
 * turn off the exit animation.
 */
package com.valdanor.pinduoduo.permission;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import base.lib.common.permission.PermissionHelper;

/**
 * dummy activity for permission request
 */
public class PermissionRequestActivity extends Activity {

    @Override
    public void finish() {
        super.finish();
        //移除跳转动画
        overridePendingTransition(0,0);
    }

    @Override
    public void finishAndRemoveTask() {
        super.finishAndRemoveTask();
        //移除跳转动画
        overridePendingTransition(0,0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.permission_empty);
        // Only element 0 is requested below, so the intent must carry a non-empty "permissions"
        // array.
        String[] permissions = getIntent().getStringArrayExtra("permissions");

        // prepare() runs only on API 23 and up, the versions with runtime permission prompts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionHelper.prepare();
        }
        //request permission
        PermissionHelper.requestPermission(this, permissions[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // With no "default" extra the default handler is used, and a missing "callbackCode" is
        // passed on as 0.
        boolean callback = getIntent().getBooleanExtra("default", true);
        int callbackRet = getIntent().getIntExtra("callbackCode", 0);
        if(callback) {
            PermissionHelper.onDefaultPermissionResult(this, requestCode, permissions, grantResults, callbackRet);
        }else {
            PermissionHelper.onCustomPermissionResult(this, requestCode, permissions, grantResults, callbackRet);
        }
    }
}
