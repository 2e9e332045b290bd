/*
 * Handles each start request on the IntentService worker thread by trying to show an interstitial.
 * It tries the AdvManager singleton first, when it exists and reports isAdShow, and falls back to
 * AppBrain when nothing was shown. A successful display sends ACTION_UPDATE_TIME within this
 * package, which MonitorAppImpl stores as the last display time.
 */
package com.zennolix.app.lock.bolo.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.appbrain.AppBrain;
import com.zennolix.app.lock.bolo.adsManager.AdvManager;

public class LockSubService extends IntentService {

    public LockSubService() {
        super("LockSubService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        try {
            AdvManager adv = AdvManager.getInstance();
            boolean showed = false;
            if (adv != null && adv.isAdShow()) {
                showed = adv.showAds();
            }

            if (!showed) {
                showed = AppBrain.getAds().showInterstitial(getBaseContext());
            }

            if(showed) {
                Intent in = new Intent("ACTION_UPDATE_TIME");
                in.setPackage(getPackageName());
                getApplicationContext().sendBroadcast(in);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
