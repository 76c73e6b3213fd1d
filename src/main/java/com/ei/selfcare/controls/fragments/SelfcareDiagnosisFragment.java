/*
 * Runs a network diagnosis once SEND_SMS is granted. It sends a data SMS of "IMEI=" plus the
 * device id to a configured number and port, then waits up to 20 s for a reply SMS that
 * SelfcareSMSReceiver posts on its event bus. The outcome comes from whichever happens first. A
 * "DIAG=OK" reply shows the success layout. A "DIAG=KO" reply, or a send or delivery error, shows
 * an error dialog that finishes the activity. The timer firing shows a timeout dialog.
 * diagnosisFinished ends each path by cancelling the timer and hiding dialogs, and saves the
 * "already run" preference only for a reply from the far end. diagnosisStarted survives
 * instance-state saves, so the fragment re-registers on the sticky bus after a pause and still
 * gets a reply that arrived meanwhile.
 */
package com.ei.selfcare.controls.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ei.controls.fragments.templates.EIDetailFragmentTemplate;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIDialogListener;
import com.ei.selfcare.R;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.receiver.SelfcareSMSReceiver;
import com.ei.utils.Log;
import com.ei.utils.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SelfcareDiagnosisFragment extends EIDetailFragmentTemplate {
    /**
     * Reply bodies are compared exactly; any other body is ignored and leaves the timeout to
     * decide.
     */
    private static final String DIAG_OK = "DIAG=OK";
    private static final String DIAG_KO = "DIAG=KO";

    /**
     * Bundle key under which diagnosisStarted is saved and restored.
     */
    private static final String DIAGNOSIS_STARTED = "com.ei.selfcare.controls.fragments.SelfcareDiagnosisFragment.DIAGNOSIS_STARTED";

    /**
     * Request code that onRequestPermissionsResult matches to restart the diagnosis after a grant.
     */
    private static final int MY_PERMISSIONS_REQUEST_SMS = 42;

    /**
     * Milliseconds from sending the SMS to timeoutReach.
     */
    private static final long TIMEOUT = 20000;
    private BroadcastReceiver smsSentReceiver = null;
    private BroadcastReceiver smsDeliveredReceiver = null;
    private boolean diagnosisStarted;

    /**
     * Static, so these are shared by all instances of the fragment; diagnosisFinished in any
     * instance cancels whatever timer was last started.
     */
    private static Timer timeoutTimer;
    private static TimerTask timeoutTimerTask;

    @Override
    public int getDetailLayout() {
        return R.layout.selfcare_diagnosis_explaination;
    }

    @Override
    protected int getErrorReloadLayoutId() {
        return 0;
    }

    @Override
    public void onViewCreatedWithCache(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedWithCache(rootView, savedInstanceState);
        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission the diagnosis waits for onRequestPermissionsResult to
                // report a grant.
                if (!SelfcarePermissionRequestFragment.isPermissionGranted(Manifest.permission.SEND_SMS)) {
                    requestPermissions(new String[]{Manifest.permission.SEND_SMS}, MY_PERMISSIONS_REQUEST_SMS);
                } else {
                    startDiagnosis();
                }
            }
        });
    }

    private void startDiagnosis() {
        showDefaultLoadingDialog(getEIString(R.string.common_loading_message));
        diagnosisStarted = true;
        // Clears stored sticky events so a reply left from an earlier run is not delivered the
        // moment this fragment registers.
        SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.removeAllStickyEvents();
        if (!SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.isRegistered(SelfcareDiagnosisFragment.this)) {
            SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.registerSticky(SelfcareDiagnosisFragment.this);
        }

        TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();

        sendSMS(getEIString(R.string.selfcare_diagnosis_sms_number), "IMEI=" + imei);
        Log.i("SMS sent: " + imei);
        // The timer starts after the send; any earlier outcome reaches diagnosisFinished, which
        // cancels it.
        timeoutTimer = new Timer();
        timeoutTimerTask = new TimerTask() {
            @Override
            public void run() {
                timeoutReach();
            }
        };
        timeoutTimer.schedule(timeoutTimerTask, TIMEOUT);
    }

    private void sendSMS(String phoneNumber, final String message) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
        PendingIntent sentPI = PendingIntent.getBroadcast(getEIResourcesContext(), 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(getEIResourcesContext(), 0, new Intent(DELIVERED), 0);
        //---when the SMS has been sent---
        if (smsSentReceiver != null) {
            // A receiver from a previous run is unregistered before being replaced, so only one
            // listener handles each broadcast.
            getEIActivity().unregisterReceiver(smsSentReceiver);
        }
        smsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // RESULT_OK only logs, because success waits for the reply SMS. The four listed
                // errors end the run with writeFlag false, so it is not recorded as run. Other
                // codes are ignored.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.i("SMS sent");
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Log.i("Generic failure");
                        failureReceived(false);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Log.i("No service");
                        failureReceived(false);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Log.i("Null PDU");
                        failureReceived(false);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Log.i("Radio off");
                        failureReceived(false);
                        break;
                }
            }
        };
        getEIActivity().registerReceiver(smsSentReceiver, new IntentFilter(SENT));
        //---when the SMS has been delivered---
        if (smsDeliveredReceiver != null) {
            // Same replacement rule as for the sent receiver.
            getEIActivity().unregisterReceiver(smsDeliveredReceiver);
        }
        smsDeliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.i("SMS delivered");
                        break;
                    // A cancelled delivery report ends the run as a failure without recording it
                    // as run.
                    case Activity.RESULT_CANCELED:
                        Log.i("SMS not delivered");
                        failureReceived(false);
                        break;
                }
            }
        };
        getEIActivity().registerReceiver(smsDeliveredReceiver, new IntentFilter(DELIVERED));
        SmsManager sms = SmsManager.getDefault();
        // The port string is parsed with Short.valueOf, so a non-numeric or out-of-range value
        // throws NumberFormatException before anything is sent.
        sms.sendDataMessage(phoneNumber, null, Short.valueOf(getEIString(R.string.selfcare_diagnosis_sms_port)), message.getBytes(), sentPI, deliveredPI);
    }

    @Override
    public void onDestroy() {
        // Unregistering needs the activity; each field is nulled so a later sendSMS won't
        // unregister it again.
        if (getEIActivity() != null && smsSentReceiver != null) {
            getEIActivity().unregisterReceiver(smsSentReceiver);
            smsSentReceiver = null;
        }
        if (getEIActivity() != null && smsDeliveredReceiver != null) {
            getEIActivity().unregisterReceiver(smsDeliveredReceiver);
            smsDeliveredReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Removes the event from the sticky store first, so a later registerSticky does not deliver
     * the same reply twice.
     */
    public void onEventMainThread(SmsMessage smsMessage) {
        SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.removeStickyEvent(smsMessage);
        if (DIAG_OK.equals(smsMessage.getDisplayMessageBody())) {
            successReceived();
        } else if (DIAG_KO.equals(smsMessage.getDisplayMessageBody())) {
            failureReceived(true);
        }
    }

    /**
     * Cancels the timer first, so a late timeout cannot fire after an outcome. isFinished decides
     * whether the preference records that the diagnosis has run.
     */
    private void diagnosisFinished(boolean isFinished, boolean isSuccess) {
        if (timeoutTimerTask != null) {
            Log.i("timer task canceled");
            timeoutTimerTask.cancel();
        }
        if (timeoutTimer != null) {
            Log.i("timer canceled");
            timeoutTimer.cancel();
            // purge drops the cancelled task from the timer's queue.
            timeoutTimer.purge();
        }
        if (isFinished) {
            SelfcarePreferences.setDiagnosisAlreadyRun(true);
        }

        diagnosisStarted = false;
        Bundle result = new Bundle();
        result.putBoolean("parametrage_recu", isSuccess);
        forceHideMainAndLoadingDialogs();
    }

    private void successReceived() {
        Log.i("Diagnosis success");
        diagnosisFinished(true, true);
        // Swaps the activity's fragment_holder content for the success layout; its button finishes
        // the activity.
        FrameLayout frame = (FrameLayout) getEIActivity().getView().findViewById(R.id.fragment_holder);
        frame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.selfcare_diagnosis_succes, frame, true).findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEIActivity().finish();
            }
        });
    }

    private void failureReceived(boolean writeFlag) {
        Log.i("Diagnosis failure");
        // writeFlag is true only for a DIAG=KO reply; send and delivery errors pass false.
        diagnosisFinished(writeFlag, false);
        showDefaultErrorDialog(getEIString(R.string.seflcare_diagnosis_failure)).setDialogListener(new EIDialogListener() {
            @Override
            public void dialogWasDismissed(EIDialog dialog) {
                getEIActivity().finish();
            }
        });
    }

    /**
     * Called on the Timer's thread; with no activity left, nothing is finished or shown. A timeout
     * neither records the run nor finishes the activity.
     */
    private void timeoutReach() {
        Log.i("TIMEOUT");
        if (getEIActivity() != null) {
            diagnosisFinished(false, false);
            showDefaultErrorDialog(getEIString(R.string.seflcare_diagnosis_timeout));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onViewCreated so onResume knows to re-register with the bus.
        outState.putBoolean(DIAGNOSIS_STARTED, diagnosisStarted);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            diagnosisStarted = savedInstanceState.getBoolean(DIAGNOSIS_STARTED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers only while a diagnosis is pending; sticky registration delivers a reply
        // posted while the fragment was paused.
        if (diagnosisStarted && !SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.isRegistered(SelfcareDiagnosisFragment.this)) {
            SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.registerSticky(SelfcareDiagnosisFragment.this);
        }
    }

    @Override
    public void onPause() {
        // Pairs with onResume, so no events reach the fragment while it is paused; they stay
        // sticky until it returns.
        if (SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.isRegistered(SelfcareDiagnosisFragment.this)) {
            SelfcareSMSReceiver.SMSEventBus.INSTANCE.bus.unregister(SelfcareDiagnosisFragment.this);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_SMS: {
                // An empty result, for an interrupted request, or a denial does nothing; the
                // button can be pressed again.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Posted to the UI thread because startDiagnosis shows a loading dialog and
                    // registers the broadcast receivers.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startDiagnosis();
                        }
                    });
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
