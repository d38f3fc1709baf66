/*
 * Requests a set of runtime permissions from its own activity and reports the outcome to a
 * callback. The permissions arrive in a bundle inside the launch intent. When results come back,
 * the most recently added callback is popped from PermissionManager's list; at the first denied
 * permission the activity finishes and calls onPermissionRefuseNoAsk when no rationale can be
 * shown, otherwise onPermissionRefuse. If none is denied it calls onPermissionHave.
 */
package com.cy.permissionniubility;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.List;

public class PermissionActivity extends AppCompatActivity {
    private static final int PERMISSIONS_REQUEST_CODE = 1001;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        String[] permissionArray=null;
        Bundle bundle=  getIntent().getBundleExtra("intent_key_permissions");
        if(bundle!=null)
        {
            permissionArray=bundle.getStringArray("bundle_key_permissions");
        }
        // With no permissions nothing is requested, so onRequestPermissionsResult never runs, the
        // activity stays open and no callback is removed.
        if(permissionArray!=null&&permissionArray.length>0)
        {
            ActivityCompat.requestPermissions(this, permissionArray, PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        List<OnPermissionCallback> listCallback= PermissionManager.getInstance().getListCallback();
        OnPermissionCallback callback=null;
        // Callbacks are taken last in, first out, so each result pairs with the newest queued
        // callback; with an empty list the result is handled but nobody is notified.
        if(!listCallback.isEmpty())
            callback=listCallback.remove(listCallback.size()-1);

        for(int i=0;i<permissions.length;i++)
        {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
            {
                continue;
            }

            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                // After a denial, shouldShowRequestPermissionRationale returns false when the user
                // chose not to be asked again, which is reported as the no-ask refusal.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                {
                    finish();
                    if(callback!=null)
                        callback.onPermissionRefuseNoAsk();
                    return;
                } else {
                    finish();
                    if(callback!=null)
                        callback.onPermissionRefuse();
                    return;
                }
            }
        }

        // Reached when every permission is granted, or when the request was interrupted and the
        // result arrays are empty, which is reported as refused.
        finish();
        if(callback!=null&&grantResults.length==0)
            callback.onPermissionRefuse();
        else if(callback!=null)
            callback.onPermissionHave();
    }
}
