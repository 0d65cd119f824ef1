/*
 * Stand-in for RxPermissions: asks the activity for the permissions not yet granted, through a
 * headless fragment, and emits whether all of them are granted.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.emitter = emitter;
            activity.getFragmentManager().beginTransaction().add(fragment, "RxPermissions").commitNowAllowingStateLoss();
            fragment.requestPermissions(missing.toArray(new String[0]), 42);
        });
    }

    public static class RequestFragment extends Fragment {
        ObservableEmitter<Boolean> emitter;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean all = true;
            for (int result : grantResults) {
                all &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (emitter != null) {
                emitter.onNext(all);
                emitter.onComplete();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
