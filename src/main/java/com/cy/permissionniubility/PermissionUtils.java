/*
 * Checks permissions in order and, at the first one not granted, queues the callback in
 * PermissionManager's list and launches PermissionActivity with the whole array, which pops that
 * callback when the result arrives. If every permission is granted, onPermissionHave is called at
 * once.
 */
package com.cy.permissionniubility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {
    public static void checkPermission(Context context,String[] permissions, OnPermissionCallback callback) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                PermissionManager.getInstance().getListCallback().add(callback);
                Intent intent = new Intent(context, PermissionActivity.class);
                Bundle bundle=new Bundle();
                bundle.putStringArray("bundle_key_permissions",permissions);
                intent.putExtra("intent_key_permissions",bundle);
                // NEW_TASK lets the activity start from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
        callback.onPermissionHave();
    }
}
