/*
 * with creates a fresh instance for each request, and permission accumulates names. request either
 * answers at once or attaches a headless PermissionFragment that carries the names and callback.
 * One request may end in hasPermission, noPermission or both.
 */
package com.bririnix.baselibrary.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：PermissionsUtils.with(activity).permission(...).request(callback)。
 * 全部已授予时直接回调 hasPermission(全部, true)；否则由一个无界面的 Fragment 向系统申请，
 * 系统的结果回到该 Fragment 的 onRequestPermissionsResult，分成授予和拒绝两部分回调。
 */
public class PermissionsUtils {

    private static final String FRAGMENT_TAG = "dyna_PermissionsUtils";
    private static final int REQUEST_CODE = 1025;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private PermissionsUtils(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsUtils with(Activity activity) {
        return new PermissionsUtils(activity);
    }

    /**
     * Names add up across calls and duplicates are kept, so permission(A).permission(A) asks for A
     * twice.
     */
    public PermissionsUtils permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void request(OnPermission callback) {
        // One missing permission is enough to take the fragment route. With an empty list,
        // allGranted stays true and hasPermission gets the empty list with true.
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            callback.hasPermission(permissions, true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        // The fragment gets an array of every name, including those already granted, so the system
        // result covers all of them.
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.callback = callback;
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * 申请权限并接收系统的结果，回调后移除自己
     */
    public static class PermissionFragment extends Fragment {

        String[] permissions;
        OnPermission callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The request is made from onCreate, so the fields must already be set before the
            // fragment is added, as request does.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean quick = false;
            // For example, CAMERA granted and STORAGE denied with never-ask-again gives
            // hasPermission([CAMERA], false) and then noPermission([STORAGE], true).
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // 拒绝且不再提示说明：用户选了不再询问
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        quick = true;
                    }
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                // isAll is true only when nothing was denied.
                callback.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                callback.noPermission(denied, quick);
            }
        }
    }
}
