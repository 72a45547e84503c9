/*
 * Routes the results of runtime permission requests back to MainActivity. Request codes 1 to 4 map
 * to the sdcard, camera, read-contacts and call-phone callbacks, with grant calling the success
 * method and denied calling the failure method. Any other code does nothing. No rationale is ever
 * shown, because rationale handles no code and needShowRationale always returns false.
 */
package com.belrelix.app.pro;

import com.zhy.m.permission.PermissionProxy;

public class MainActivity$$PermissionProxy implements PermissionProxy<MainActivity> {
    @Override
    public void grant(MainActivity source, int requestCode) {
        switch (requestCode){
            case 1:
                source.requestSdcardSuccess();
                break;
            case 2:
                source.requestCameraSuccess();
                break;
            case 3:
                source.requestReadContactsSuccess();
                break;
            case 4:
                source.requestCallPhoneSuccess();
                break;
        }
    }

    @Override
    public void rationale(MainActivity source, int requestCode) {
        switch (requestCode){

        }
    }

    @Override
    public void denied(MainActivity source, int requestCode) {
        switch (requestCode){
            case 1:
                source.requestSdcardFailed();
                break;
            case 2:
                source.requestCameraFailed();
                break;
            case 3:
                source.requestReadContactsFailed();
                break;
            case 4:
                source.requestCallPhoneFailed();
                break;
        }

    }

    @Override
    public boolean needShowRationale(int requestCode) {
        switch (requestCode){

            default:
                return false;
        }
    }
}
