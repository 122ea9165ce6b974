// Stand-in for a runtime-permission helper library that could not be identified: a permission
// request, made with PermissionRequest.builder() (activity, request code, callback, permission
// group, rationale). execute() asks for the permissions not yet held, first
// explaining why in a dialog when Android says the user should be told; the answer reaches the
// callback through a small fragment added to the activity, so the activity needs no code for it.
// A permission refused for good (Android no longer shows its prompt) is not asked for again, so a
// callback that asks again on refusal cannot loop.
package com.daldevel.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PermissionRequest {

    private static final String FRAGMENT_TAG = "com.daldevel.permission.PermissionRequest";
    private static final Set<String> refusedForGood = new HashSet<>();

    private Activity activity;
    private int requestCode;
    private PermissionCallback callback;
    private String[] permissions = new String[0];
    private String rationale;

    private PermissionRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final PermissionRequest request = new PermissionRequest();

        public Builder activity(Activity activity) {
            request.activity = activity;
            return this;
        }

        public Builder requestCode(int requestCode) {
            request.requestCode = requestCode;
            return this;
        }

        public Builder callback(PermissionCallback callback) {
            request.callback = callback;
            return this;
        }

        public Builder group(PermissionGroup group) {
            request.permissions = group.permissions();
            return this;
        }

        public Builder rationale(String rationale) {
            request.rationale = rationale;
            return this;
        }

        public PermissionRequest build() {
            return request;
        }
    }

    public void execute() {
        final ArrayList<String> missing = new ArrayList<>();
        boolean explain = false;
        boolean refused = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            if (refusedForGood.contains(permission)) {
                refused = true;
            } else {
                missing.add(permission);
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null && !refused) {
                callback.onPermissionsGranted();
            }
        } else if (explain && rationale != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ask(missing);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            ask(missing);
        }
    }

    /** Without a FragmentActivity the answer goes only to the activity's onRequestPermissionsResult. */
    private void ask(ArrayList<String> missing) {
        String[] asked = missing.toArray(new String[0]);
        if (!(activity instanceof FragmentActivity)) {
            ActivityCompat.requestPermissions(activity, asked, requestCode);
            return;
        }
        FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        fragment.request = this;
        fragment.requestPermissions(asked, requestCode);
    }

    /** Tells the callback which of the permissions are still refused, or that all are held. */
    void answer(ArrayList<String> asked) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : asked) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    refusedForGood.add(permission);
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onPermissionsGranted();
        } else {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }

    public static class ResultFragment extends Fragment {
        PermissionRequest request;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (request != null && requestCode == request.requestCode) {
                ArrayList<String> asked = new ArrayList<>();
                for (String permission : permissions) {
                    asked.add(permission);
                }
                request.answer(asked);
            }
        }
    }
}
