/*
 * Opens ManagerSpaceActivity when a secret-code broadcast arrives or when an outgoing call is
 * placed to one fixed dial string.
 */
package com.zennolix.app.lock.bolo.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zennolix.app.lock.bolo.ManagerSpaceActivity;

public class CallReceiver extends BroadcastReceiver {

    public CallReceiver() {

    }


    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.e("Here we go", intent.getAction().toString());
        if (intent.getAction().equals("android.provider.Telephony.SECRET_CODE")) {
            openManagerSpace(context);
        } else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // For an outgoing call, the dialled number is the ordered broadcast's result data.
            String number = getResultData();
            Log.e("number", String.valueOf(number));
            if ("*#*#11111#*#*".equals(number)) {
                // Setting the result data to null cancels the call, so the dial string is never
                // placed as a real call.
                setResultData(null);
                openManagerSpace(context);
            }
        }
    }

    private void openManagerSpace(Context context) {
        Intent in = new Intent(context, ManagerSpaceActivity.class);
        // The new-task flag is required to start an activity from a receiver's context; the dialer
        // extra is set to true for the activity to read.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("dialer", true);
        context.startActivity(in);
    }

}
