/*
 * Stand-in for the permission helper's listener (com.gun0912.tedpermission), which no reachable
 * registry serves: only the members this app calls.
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
