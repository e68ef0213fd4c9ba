/* Stand-in for the XXPermissions library (com.hjq.permissions): asks through the Android permission API
 * (ActivityCompat.requestPermissions, via a headless fragment that receives the result) and reports the outcome to
 * OnPermissionCallback. Only the members the app calls. */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(List<String> permissions) {
        this.permissions.addAll(permissions);
        return this;
    }

    /** Already granted permissions report granted at once; otherwise the system dialog asks for the rest. */
    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) if (!isGranted(context, p)) missing.add(p);
        Activity activity = findActivity(context);
        if (missing.isEmpty() || !(activity instanceof FragmentActivity)) {
            report(context, activity, permissions, callback);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.asked = missing;
        fragment.all = new ArrayList<>(permissions);
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, PermissionFragment.class.getName()).commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String p : permissions) if (!isGranted(context, p)) return false;
        return true;
    }

    /** MANAGE_EXTERNAL_STORAGE is a special permission from Android 11 on and does not exist before it. */
    static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static void report(Context context, @Nullable Activity activity, List<String> permissions,
                       OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (isGranted(context, p)) granted.add(p); else denied.add(p);
        }
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (denied.isEmpty()) return;
        // After a denial Android shows no rationale only for a permission it will not ask for again.
        boolean never = false;
        for (String p : denied) {
            if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) never = true;
        }
        callback.onDenied(denied, never);
    }

    @Nullable
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Headless fragment that asks for the permissions once and hands the result on. */
    public static final class PermissionFragment extends Fragment {
        List<String> asked;
        List<String> all;
        OnPermissionCallback callback;
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), result -> finish(true));

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system without a caller to report to.
            if (callback == null) {
                finish(false);
                return;
            }
            // MANAGE_EXTERNAL_STORAGE is not a runtime permission, so this dialog never grants it
            // and reports it denied; XXPermissions opens the all-files-access settings screen for
            // it instead.
            launcher.launch(asked.toArray(new String[0]));
        }

        private void finish(boolean reportResult) {
            Activity activity = getActivity();
            OnPermissionCallback cb = callback;
            callback = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (reportResult && cb != null && activity != null) report(activity, activity, all, cb);
        }
    }
}
