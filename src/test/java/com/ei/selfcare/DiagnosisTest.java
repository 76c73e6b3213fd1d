package com.ei.selfcare;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.ei.AppTestCase;
import com.ei.dialogs.EIDialog;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.controls.activities.SelfcareDiagnosisActivity;
import com.ei.selfcare.controls.activities.SelfcareIdentActivity;
import com.ei.selfcare.controls.fragments.SelfcareDiagnosisFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.TimerTask;

import static com.ei.selfcare.Screens.click;
import static com.ei.selfcare.Screens.dialog;
import static com.ei.selfcare.Screens.openNext;
import static com.ei.selfcare.Screens.text;
import static com.ei.selfcare.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiagnosisTest extends AppTestCase {

    @Before
    public void grantSms() {
        // The diagnosis sends an SMS, so each test starts with SEND_SMS granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
    }

    /** Without mobile internet the login offers the diagnosis; its SMS is sent and a DIAG=OK reply shows success. */
    @Test
    public void diagnosisFromLoginSucceeds() {
        // No active network: the login sees no internet at all.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // Mobile data is switched on for the SIM, yet no data connection comes up.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(telephony).setDataEnabled(true);
        shadowOf(telephony).setDataState(TelephonyManager.DATA_DISCONNECTED);
        // This device id is what the diagnosis SMS carries, as checked below.
        shadowOf(telephony).setDeviceId("356938035643809");
        SelfcareIdentActivity login = Screens.openLogin();
        assertNotNull(withText(login.getWindow().getDecorView(), text(R.string.selfcare_ident_alertapn)));
        click(login, text(R.string.selfcare_action_solve_problem));
        // Choosing to solve the problem closes the login and hands on to the diagnosis screen.
        assertTrue(login.isFinishing());

        SelfcareDiagnosisActivity diagnosis = openNext(SelfcareDiagnosisActivity.class);
        click(diagnosis, text(R.string.selfcare_diagnosis_start));
        ShadowSmsManager.DataMessageParams sms = shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams();
        assertEquals(text(R.string.selfcare_diagnosis_sms_number), sms.getDestinationAddress());
        // The diagnosis goes out as a data SMS to this port, not as a text message.
        assertEquals(5555, sms.getDestinationPort());
        assertEquals("IMEI=356938035643809", new String(sms.getData()));

        receiveSms("DIAG=OK");
        assertNotNull(withText(diagnosis.getWindow().getDecorView(), text(R.string.selfcare_diagnosis_succes_text)));
        assertTrue(SelfcarePreferences.isDiagnosisAlreadyRun());
        click(diagnosis, text(R.string.selfcare_diagnosis_end));
        assertTrue(diagnosis.isFinishing());
    }

    /** A DIAG=KO reply shows the failure and ends the screen; no reply shows the timeout without marking the run; a run again reports a send failure once. */
    @Test
    public void diagnosisFailureAndTimeout() throws Exception {
        // Opened directly, without going through the login.
        SelfcareDiagnosisActivity diagnosis = Robolectric.buildActivity(SelfcareDiagnosisActivity.class).setup().get();
        click(diagnosis, text(R.string.selfcare_diagnosis_start));
        receiveSms("DIAG=KO");
        EIDialog failure = dialog(diagnosis);
        assertEquals(text(R.string.seflcare_diagnosis_failure), String.valueOf(failure.getMessage()));
        assertTrue(SelfcarePreferences.isDiagnosisAlreadyRun());
        failure.dismiss();
        // The finish that follows the dismissal is posted to the main looper, so the looper is
        // idled before checking.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(diagnosis.isFinishing());

        // Clears the flag set by the KO reply, so the check after the timeout shows that a timeout
        // leaves it unset.
        SelfcarePreferences.setDiagnosisAlreadyRun(false);
        SelfcareDiagnosisActivity again = Robolectric.buildActivity(SelfcareDiagnosisActivity.class).setup().get();
        click(again, text(R.string.selfcare_diagnosis_start));
        // A reply other than DIAG=OK or DIAG=KO is ignored and shows no dialog.
        receiveSms("HELLO");
        assertEquals(null, dialog(again));
        // The 20 s wait for a reply ends.
        Field task = SelfcareDiagnosisFragment.class.getDeclaredField("timeoutTimerTask");
        // The static timer task is read by reflection and run at once instead of waiting out the
        // real delay.
        task.setAccessible(true);
        ((TimerTask) task.get(null)).run();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(text(R.string.seflcare_diagnosis_timeout), String.valueOf(dialog(again).getMessage()));
        assertFalse(SelfcarePreferences.isDiagnosisAlreadyRun());

        // Run once more, the SMS cannot be sent: the failure shows once and the screen waits for it to be dismissed.
        dialog(again).dismiss();
        click(again, text(R.string.selfcare_diagnosis_start));
        // The sent-status broadcast carries a no-service result code, as after a failed send.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null,
                SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
        assertEquals(text(R.string.seflcare_diagnosis_failure), String.valueOf(dialog(again).getMessage()));
        // The screen stays open until the failure dialog is dismissed.
        assertFalse(again.isFinishing());
    }

    /** Delivers a text SMS to the app as the system does, in a GSM deliver PDU. */
    private static void receiveSms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // No SMSC, SMS-DELIVER, sender 0639980000 (national), protocol 0, GSM 7-bit, time stamp.
        int[] header = {0x00, 0x04, 0x0A, 0x81, 0x60, 0x93, 0x89, 0x00, 0x00, 0x00, 0x00,
                0x42, 0x40, 0x01, 0x11, 0x00, 0x00, 0x00, text.length()};
        // The last header byte is the user data length in septets, one per character: "DIAG=OK"
        // gives 7.
        for (int b : header) {
            pdu.write(b);
        }
        // ASCII letters, digits and '=' have the same code in the GSM alphabet; septets are packed.
        int bits = 0;
        int count = 0;
        for (char c : text.toCharArray()) {
            // Each character adds 7 bits above those still pending, and every full byte is written
            // out. "DIAG=OK" is 49 bits: 6 full bytes are written here, and 1 bit is left over.
            bits |= c << count;
            count += 7;
            while (count >= 8) {
                pdu.write(bits & 0xFF);
                bits >>= 8;
                count -= 8;
            }
        }
        // The pending bits go out in a last byte whose high bits are zero, so "DIAG=OK" takes 7
        // bytes in all.
        if (count > 0) {
            pdu.write(bits & 0xFF);
        }
        // The "3gpp" format has the PDU read as a GSM message.
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling runs the receivers before this returns, so callers can check the screen at once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
