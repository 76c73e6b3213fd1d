/*
 * Drives real web services against the local backend and checks what reaches their listeners. A
 * single Recorder implements every listener, and call resets it, starts the service and waits for
 * onServiceFinished, so each assertion reads the outcome of one call. The order of calls matters,
 * because later services rely on the session cookie opened by a successful identification. The
 * last test checks that ObserverService copes with observers that unsubscribe while being
 * notified.
 */
package com.ei.webservice;

import com.ei.AppTestCase;
import com.ei.selfcare.configuration.SelfcarePreferences;
import com.ei.selfcare.webservices.SelfcareMultipartSpidWebservice;
import com.ei.selfcare.webservices.SelfcareSpidWebservice;
import com.ei.selfcare.webservices.listener.IDE.IDEListener;
import com.ei.selfcare.webservices.listener.InfosUtilisateur.UserInfosListener;
import com.ei.selfcare.webservices.response.InfosUtilisateur.UserInfosResponse;
import com.ei.selfcare.webservices.services.IDE.IDEService;
import com.ei.selfcare.webservices.services.InfosUtilisateur.UserInfosService;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.ObserverService;
import com.ei.webservice.exceptions.ConnectionException;
import com.ei.webservice.exceptions.ServiceException;
import com.ei.webservice.exceptions.SessionException;
import com.ei.webservice.exceptions.WebServiceException;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WebServiceTest extends AppTestCase {

    /** The XML and JSON replies reach the listener; form and multipart bodies reach the server. */
    @Test
    public void repliesParsedAndBodiesSent() {
        BackendServer server = startBackend();
        Recorder recorder = new Recorder();

        // Status 0 is what the backend sends when the version given is not older than its latest
        // one, with the up-to-date message.
        call(recorder, new IDEService("ide", "0612345678", "azerty12", "3.3.2", recorder));
        assertEquals("Votre application est à jour.", recorder.verMessage);
        assertEquals(0, recorder.verStatus);

        // This call succeeds only because the identification above opened a session whose cookie
        // the client then sends; without it the backend replies that the session has expired.
        call(recorder, new UserInfosService("infos_utilisateur", recorder));
        assertEquals("Jean Dupont", recorder.userInfos.getUser().getUserName());

        SpidLink form = link("spid/alerts/submit");
        call(recorder, new SelfcareSpidWebservice(form, Arrays.asList(new RequestParameter("offers", "false"),
                new RequestParameter("email", "jd@example.org"), new RequestParameter("dynamic_loading", false)),
                recorder));
        assertNotNull(recorder.spidResponse.getView());
        // getUser returns the backend's stored user data, so the changes made by the form submit
        // are visible here.
        Map<String, Object> user = server.getUser("0612345678");
        assertEquals("jd@example.org", user.get("email"));
        assertEquals(false, ((Map<?, ?>) user.get("notifications")).get("offers"));

        List<RequestParameter> photo = Arrays.asList(
                new RequestParameter("photo", MediaType.parse("image/jpeg"), new byte[1234], "photo.jpg"),
                new RequestParameter("dynamic_loading", false));
        // The 1234-byte part is sent as a file part, and its size is checked below against the
        // size the backend stored as photoSize.
        call(recorder, new SelfcareMultipartSpidWebservice(link("spid/photo/submit"), photo, recorder));
        assertNull(recorder.error);
        assertEquals(1234, user.get("photoSize"));
    }

    /** Error codes, an expired session and an unreachable host reach the listener as their exceptions. */
    @Test
    public void errorsReportedToListener() throws Exception {
        startBackend();
        Recorder recorder = new Recorder();

        call(recorder, new IDEService("ide", "0612345678", "wrong", "3.3.2", recorder));
        // A wrong password makes the backend return code 2 with its message; the service turns
        // that into a ServiceException, and onIDEResponse is never called.
        assertEquals(2, ((ServiceException) recorder.error).resultCode);
        assertEquals("Identifiant ou mot de passe incorrect.", ((ServiceException) recorder.error).resultMessage);
        assertNull(recorder.verMessage);

        // Treating code 2 as a request for a new session turns the same reply into a
        // SessionException instead.
        call(recorder, new IDEService("ide", "0612345678", "wrong", "3.3.2", recorder) {
            @Override
            public boolean isReturnCodeRequestingNewSession(int returnCode) {
                return returnCode == 2;
            }
        });
        assertTrue(recorder.error instanceof SessionException);

        // No identification has succeeded in this test, so there is no valid session and the
        // backend answers with its session-expired code.
        call(recorder, new UserInfosService("infos_utilisateur", recorder));
        assertTrue(recorder.error instanceof SessionException);
        assertNull(recorder.userInfos);

        // Binding port 0 and then closing the socket yields a port with nothing listening on it,
        // so connecting there is refused.
        int freePort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            freePort = socket.getLocalPort();
        }
        SelfcarePreferences.setOverrideRootUrl("http://127.0.0.1:" + freePort + "/");
        call(recorder, new IDEService("ide", "0612345678", "azerty12", "3.3.2", recorder));
        assertTrue(recorder.error instanceof ConnectionException);

        // A root URL that cannot form a valid address also reaches the listener as a
        // ConnectionException.
        SelfcarePreferences.setOverrideRootUrl("no url/");
        call(recorder, new UserInfosService("infos_utilisateur", recorder));
        assertTrue(recorder.error instanceof ConnectionException);
    }

    /** Observers told that a service finished, with or without an error, may unsubscribe themselves. */
    @Test
    public void observersMayUnsubscribeWhenTold() {
        // a and b unsubscribe while being notified, so they are not told again by the error call;
        // c and d join only after the first notify and receive only the error.
        List<String> told = new ArrayList<>();
        new SelfRemovingObserver("a", told);
        new SelfRemovingObserver("b", told);
        ObserverService.notify(IDEService.class.getName());
        new SelfRemovingObserver("c", told);
        new SelfRemovingObserver("d", told);
        ObserverService.notifyError(IDEService.class.getName());
        assertEquals(Arrays.asList("a", "b", "c error", "d error"), told);
    }

    /** Observes the IDE service and unsubscribes when told. */
    private static class SelfRemovingObserver implements ObserverService.ObserverInterface {
        final String name;
        final List<String> told;

        SelfRemovingObserver(String name, List<String> told) {
            this.name = name;
            this.told = told;
            ObserverService.subscribe(IDEService.class.getName(), this);
        }

        @Override
        public void notifyObserver(Object from) {
            told.add(name);
            ObserverService.unSubscribe(this);
        }

        @Override
        public void notifyError(Object from) {
            told.add(name + " error");
            ObserverService.unSubscribe(this);
        }
    }

    private static SpidLink link(String url) {
        // A relative link resolved against the root URL, sent as a POST like a form submit.
        SpidLink link = new SpidLink(url, SpidLink.SpidLinkType.RELATIVE);
        link.setMethod(WebService.HTTP_METHOD.POST);
        return link;
    }

    private static void call(final Recorder recorder, WebService service) {
        // Resetting first clears the finished flag left by the previous call; otherwise the wait
        // below would end at once and report stale results.
        recorder.reset();
        service.start();
        waitUntil(() -> recorder.finished);
    }

    /** Keeps what a service hands to its listener. */
    private static class Recorder implements IDEListener, UserInfosListener, SpidWebServiceListener {
        /**
         * Volatile so the write made in onServiceFinished is seen by the thread polling in
         * waitUntil.
         */
        volatile boolean finished;
        WebServiceException error;
        int verStatus;
        String verMessage;
        UserInfosResponse userInfos;
        SpidResponse spidResponse;

        void reset() {
            finished = false;
            error = null;
            verMessage = null;
            userInfos = null;
            spidResponse = null;
        }

        @Override
        public void onServiceStarted(WebService ws) {
        }

        @Override
        public void onServiceFinished(WebService ws) {
            finished = true;
        }

        @Override
        public void onError(WebServiceException e, WebService ws) {
            error = e;
        }

        @Override
        public void onIDEResponse(int code, String message, String url) {
            verStatus = code;
            verMessage = message;
        }

        @Override
        public void onUserInfosResponse(UserInfosService service, UserInfosResponse response) {
            userInfos = response;
        }

        @Override
        public void onSpidServiceResponse(SpidResponse response, SpidWebServiceInterface sender) {
            spidResponse = response;
        }
    }
}
