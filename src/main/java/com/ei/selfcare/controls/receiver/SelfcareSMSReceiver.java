/*
 * Receives SMS broadcasts, checks that the intent carries a usable array of PDUs, decodes the
 * first one into an SmsMessage and posts it as a sticky event on the default EventBus. Each check
 * that fails logs a reason and returns without posting.
 */
package com.ei.selfcare.controls.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.SmsMessage;

import com.ei.utils.Log;

import de.greenrobot.event.EventBus;

public class SelfcareSMSReceiver extends BroadcastReceiver {

    /**
     * Single-instance holder for the bus; it wraps EventBus.getDefault(), so subscribers on the
     * default bus receive these posts.
     */
    public enum SMSEventBus {
        INSTANCE;
        public final EventBus bus = EventBus.getDefault();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a pdus extra are ignored.
        if(!intent.hasExtra("pdus")){
            Log.d("intent has no pdus, will be dropped");
            return;
        }


        Object pdus = intent.getExtras() != null ? intent.getExtras().get("pdus") : null;
        if (!(pdus instanceof Object[])) {
            Log.d("intent pdus are not an array, will be dropped");
            return;
        }
        Object[] pduArray = (Object[]) pdus;
        // Only the first PDU is decoded, so an empty array or a first element that is not a byte
        // array is dropped.
        if (pduArray.length == 0 || !(pduArray[0] instanceof byte[])) {
            Log.d("intent has no usable pdu, will be dropped");
            return;
        }

        SmsMessage sms;
        // createFromPdu with a format is used from SDK 23 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Extras cannot be null here, because the PDUs were just read from them.
            Object formatExtra = intent.getExtras().get("format");
            String format = formatExtra instanceof String ? (String) formatExtra : null;
            sms = SmsMessage.createFromPdu((byte[]) pduArray[0], format);
        } else {
            sms = SmsMessage.createFromPdu((byte[]) pduArray[0]);
        }

        if (sms == null) {
            Log.d("pdu could not be read, will be dropped");
            return;
        }

        Log.d("SMS message sender: " + sms.getOriginatingAddress());
        // A sticky post keeps the latest message, so a subscriber that registers later still
        // receives it.
        SMSEventBus.INSTANCE.bus.postSticky(sms);

    }
}
