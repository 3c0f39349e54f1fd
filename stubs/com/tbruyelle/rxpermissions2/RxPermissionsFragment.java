/*
 * Stand-in for com.tbruyelle.rxpermissions2 (not served by any registry here): the headless
 * fragment that asks the system for permissions and hands its answer to the waiting request.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    private PublishSubject<Boolean> result;

    /**
     * A request made while another waits for its answer shares that answer: the system refuses a
     * second request at once, with no result.
     */
    Observable<Boolean> request(String[] permissions) {
        if (result == null || result.hasComplete()) {
            result = PublishSubject.create();
            requestPermissions(permissions, REQUEST_CODE);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || result == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int grant : grantResults) {
            granted &= grant == PackageManager.PERMISSION_GRANTED;
        }
        result.onNext(granted);
        result.onComplete();
    }
}
