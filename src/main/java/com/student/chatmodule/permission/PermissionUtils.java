/*
 * Checks runtime permissions and requests the missing ones without the activity overriding
 * onRequestPermissionsResult. requestPermission answers at once when nothing is missing; otherwise
 * it adds a headless fragment that makes the request when attached and reports the combined result
 * before removing itself.
 */
package com.student.chatmodule.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * The fixed set that requestPermission checks; only the entries still missing are asked for.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionCallback {
        void onPermissionResult(boolean granted);
    }

    /**
     * The permissions of the list that are not granted yet.
     */
    public static List<String> checkPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // checkSelfPermission needs API 23 or later.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Asks for the camera and storage permissions and answers through the callback; a hidden
     * fragment receives the result, so the activity needs no onRequestPermissionsResult.
     */
    public static void requestPermission(Activity activity, PermissionCallback callback) {
        List<String> missing = checkPermissions(activity, CAMERA_PERMISSIONS);
        if (missing.isEmpty()) {
            // Nothing is missing, so the callback runs synchronously, before requestPermission
            // returns.
            callback.onPermissionResult(true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // Both fields must be set before the fragment is added, because onAttach reads them.
        fragment.permissions = missing.toArray(new String[missing.size()]);
        fragment.callback = callback;
        // Added without a view under the tag "permission"; allowing state loss lets the commit go
        // through even after the activity has saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, "permission").commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Request code 1; the result comes back to this fragment, not to the activity.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array counts as a refusal, and any single denial makes the whole
            // answer false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            callback.onPermissionResult(granted);
            // The fragment removes itself once the callback has run.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
