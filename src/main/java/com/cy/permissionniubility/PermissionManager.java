/*
 * Keeps one lazily created, process-wide callback list and hands out that same mutable list, so
 * callers add and remove entries on it directly. getInstance is synchronized, so concurrent first
 * calls still create only one instance. Tests clear the list between runs because the static
 * instance outlives each test.
 */
package com.cy.permissionniubility;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the callbacks that PermissionUtils queued until PermissionActivity reports the outcome.
 */
public class PermissionManager {
    private static PermissionManager instance;
    private final List<OnPermissionCallback> listCallback = new ArrayList<>();

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public List<OnPermissionCallback> getListCallback() {
        return listCallback;
    }
}
