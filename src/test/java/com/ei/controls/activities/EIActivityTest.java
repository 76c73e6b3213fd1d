/*
 * Tests the shared EIActivity behaviour through concrete screens. Dialogs made by the activity's
 * factory methods report their button presses and their dismissal to a listener. A SPID page load
 * shows a loading dialog for the length of the call, then either opens the next page or shows the
 * server's error message. A field marked @Save is kept across activity recreation. The events list
 * is shared by the dialog listener and the fragment lifecycle callbacks, and each test reads it as
 * a trace in call order.
 */
package com.ei.controls.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ei.AppTestCase;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.smm.controls.activities.SMMInvisibleMenuActivity;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.webservice.WebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class EIActivityTest extends AppTestCase {

    /**
     * An ordered trace shared by the dialog listener and the fragment callbacks. JUnit makes a new
     * test instance per test, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Records each button press, then the dismissal that follows it, so the order of the two can
     * be checked.
     */
    private final EIValidateDialogListener listener = new EIValidateDialogListener() {
        @Override
        public void okWasPressed(EIDialog dialog) {
            events.add("ok");
        }

        @Override
        public void cancelWasPressed(EIDialog dialog) {
            events.add("cancel");
        }

        @Override
        public void dialogWasDismissed(EIDialog dialog) {
            events.add("dismissed");
        }
    };

    /** The info and validate dialogs of SMMActivity's factories report their buttons, then their dismissal. */
    @Test
    public void dialogsReportButtonsAndDismissal() {
        SMMInvisibleMenuActivity activity = Robolectric.buildActivity(SMMInvisibleMenuActivity.class).setup().get();

        EIInfoDialog info = activity.showDefaultInfoDialog("Vos réglages sont enregistrés.");
        info.setDialogListener(listener);
        // The dialog is shown through a fragment transaction, so the main looper is idled before
        // its views are read or clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Vos réglages sont enregistrés.", info.getMessageTextView().getText().toString());
        info.getValidateButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the validate button both notifies the listener and removes the dialog from the
        // fragment manager.
        assertFalse(info.isAdded());

        EIValidateDialog question = activity.showDefaultValidateDialog("Continuer ?", listener);
        shadowOf(Looper.getMainLooper()).idle();
        // A validate dialog is used once per button, so a fresh one is shown for the second press.
        question.getCancelButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        question = activity.showDefaultValidateDialog("Continuer ?", listener);
        shadowOf(Looper.getMainLooper()).idle();
        question.getValidateButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Each press is followed by its own dismissal: info ok, question cancel, question ok.
        assertEquals(Arrays.asList("ok", "dismissed", "cancel", "dismissed", "ok", "dismissed"), events);
        // No EIDialog fragment remains once all three are closed.
        assertNull(shownDialog(activity));
    }

    /** A main call shows the loading dialog until it ends; a server error shows its message in the error dialog. */
    @Test
    public void mainCallShowsLoadingThenResultOrServerError() {
        startBackend();
        SpidActivity activity = startWithLink("spid/faq", WebService.HTTP_METHOD.GET, null);
        // Records each fragment start and destroy by class name. Passing false keeps the callbacks
        // to this manager's own fragments and leaves out nested ones.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                events.add("shown " + f.getClass().getSimpleName());
            }

            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                events.add("hidden " + f.getClass().getSimpleName());
            }
        }, false);
        // Reloading runs the activity's link again. The loading dialog should be shown for the
        // call and removed once it ends.
        activity.reloadSpidWebservice();
        final SpidActivity faq = activity;
        // The test goes on only once the FAQ call has started its next activity, which carries the
        // parsed page.
        waitUntil(() -> shadowOf(faq).peekNextStartedActivity() != null);
        // Only the loading dialog appeared and disappeared; no error dialog was shown on the way.
        assertEquals(Arrays.asList("shown EILoadingDialog", "hidden EILoadingDialog"), events);
        assertNull(shownDialog(activity));
        SpidView page = (SpidView) shadowOf(activity).getNextStartedActivity().getSerializableExtra(SpidActivity.SPID_VIEW_EXTRA);
        assertEquals("Questions fréquentes", page.getTitle());

        // This login is expected to match no account, so the server answers with an error message.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("login", "0799999999");
        final SpidActivity submit = startWithLink("spid/forgotten_password/submit", WebService.HTTP_METHOD.POST, parameters);
        submit.reloadSpidWebservice();
        // The error arrives as an EIInfoDialog, and its text is the server's message with the
        // login put in.
        waitUntil(() -> shownDialog(submit) instanceof EIInfoDialog);
        EIInfoDialog error = (EIInfoDialog) shownDialog(submit);
        assertEquals("Aucun compte ne correspond au numéro 0799999999.", error.getMessageTextView().getText().toString());
        // On a server error no next page is started.
        assertNull(shadowOf(submit).getNextStartedActivity());
    }

    /** A field marked @Save (the SPID content of a SpidActivity) survives the recreation of the activity. */
    @Test
    public void saveFieldSurvivesRecreation() {
        ActivityController<SMMInvisibleMenuActivity> controller = Robolectric.buildActivity(SMMInvisibleMenuActivity.class).setup();
        SpidView content = new SpidView();
        controller.get().setSpidContent(content);
        // recreate destroys the activity and builds a new one from the saved state, so get() now
        // returns a different activity.
        controller.recreate();
        // assertSame checks that the very same object is given back, not merely an equal copy.
        assertSame(content, controller.get().getSpidContent());
    }

    /**
     * Returns the first EIDialog among the activity's fragments, or null when none is shown.
     */
    private static EIDialog shownDialog(EIActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EIDialog) {
                return (EIDialog) fragment;
            }
        }
        return null;
    }

    /**
     * Builds a relative SPID link with the given HTTP method and parameters, and starts an
     * SMMInvisibleMenuActivity that loads it from the intent extra.
     */
    private SpidActivity startWithLink(String url, WebService.HTTP_METHOD method, HashMap<String, String> parameters) {
        SpidLink link = new SpidLink(url, SpidLink.SpidLinkType.RELATIVE);
        link.setMethod(method);
        link.setParameters(parameters);
        Intent intent = new Intent().putExtra(SpidActivity.SPID_FROM_LINK_EXTRA, link);
        return Robolectric.buildActivity(SMMInvisibleMenuActivity.class, intent).setup().get();
    }
}
