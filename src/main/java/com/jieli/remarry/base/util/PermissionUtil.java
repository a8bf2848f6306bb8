package com.jieli.remarry.base.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests for an activity and the fragments it hosts. Requests go through
 * the activity, whose onRequestPermissionsResult hands the result here; pending callbacks are
 * kept by request code across helpers, so a fragment's request is answered through the
 * activity's helper.
 */
public class PermissionUtil {

    private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
    private static int nextRequestCode = 1;

    private final Activity activity;

    public PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks for the permissions. Granted ones are not asked again: when all are held the callback
     * hears onGranted at once. When the system says the user should be told why, rationale is
     * shown first and the request follows its OK; its cancel counts as a denial.
     */
    public void requestPermissions(String rationale, final PermissionCallback callback, final String... permissions) {
        final List<String> missing = new ArrayList<>();
        boolean explain = false;
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                    explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                }
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted(permissions);
            }
            return;
        }
        final String[] asked = missing.toArray(new String[missing.size()]);
        if (explain && rationale != null && rationale.length() > 0) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ask(callback, asked);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onDenied(asked);
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            ask(callback, asked);
        }
    }

    public void request(String rationale, PermissionCallback callback, String... permissions) {
        requestPermissions(rationale, callback, permissions);
    }

    private void ask(PermissionCallback callback, String[] permissions) {
        int requestCode;
        synchronized (pending) {
            requestCode = nextRequestCode;
            // request codes must fit in the lower 16 bits
            nextRequestCode = nextRequestCode >= 0xffff ? 1 : nextRequestCode + 1;
            pending.put(requestCode, callback);
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Answers the request with this code: onGranted when every permission was granted, else
     * onDenied with the refused ones. Codes this class did not issue are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (pending) {
            callback = pending.get(requestCode);
            if (callback == null) {
                return;
            }
            pending.remove(requestCode);
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty() && permissions.length > 0) {
            callback.onGranted(permissions);
        } else {
            callback.onDenied(denied.isEmpty() ? permissions : denied.toArray(new String[denied.size()]));
        }
    }

    /**
     * Screens override either onGranted/onDenied or doAfterGranted/doAfterDenied; the on-forms
     * pass on to the doAfter-forms.
     */
    public static abstract class PermissionCallback {
        public void onGranted(String... permissions) {
            doAfterGranted(permissions);
        }

        public void onDenied(String... permissions) {
            doAfterDenied(permissions);
        }

        public void doAfterGranted(String... permissions) {
        }

        public void doAfterDenied(String... permissions) {
        }
    }
}
