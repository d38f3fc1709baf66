/*
 * Subclasses keep the Context passed to the constructor in the protected field for use in their
 * handlers. PermissionManager's list holds them until one of the three methods runs.
 */
package com.cy.permissionniubility;

import android.content.Context;

/**
 * Outcome of a permission request made through PermissionUtils. Exactly one method is called:
 * all permissions granted, one refused, or one refused with no more asking.
 */
public abstract class OnPermissionCallback {
    protected Context context;

    public OnPermissionCallback(Context context) {
        this.context = context;
    }

    public abstract void onPermissionHave();

    public abstract void onPermissionRefuse();

    public abstract void onPermissionRefuseNoAsk();
}
