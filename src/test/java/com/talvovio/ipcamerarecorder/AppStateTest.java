/*
 * Robolectric tests of IpCameraRecorderApp's static state. One checks that a status listener may
 * unregister during a dispatch. The other checks that a camera found by host address is listed
 * again after a fresh onCreate of the application.
 */
package com.talvovio.ipcamerarecorder;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    /**
     * Appends "name:event" to a shared list, so one list shows the order of calls across
     * listeners; with removeOnSignedChanged it asks to be removed from inside its own
     * onSignedChanged.
     */
    static class Recorder implements AuthStateListener {
        final List<String> calls;
        final String name;
        final boolean removeOnSignedChanged;

        Recorder(List<String> calls, String name, boolean removeOnSignedChanged) {
            this.calls = calls;
            this.name = name;
            this.removeOnSignedChanged = removeOnSignedChanged;
        }

        public void onForegroundTaskFinished() { calls.add(name + ":task"); }

        public void onSignedChanged(boolean signedIn, boolean signedOut) {
            calls.add(name + ":signed");
            if (removeOnSignedChanged)
                IpCameraRecorderApp.removeStatusListenerLater(this);
        }

        public void onLoginCompleted(boolean premium) { calls.add(name + ":login"); }
    }

    @Test
    public void listenerRemovedInsideItsCallbackStillLetsTheOthersRunThenStops() {
        List<String> calls = new ArrayList<>();
        Recorder leaving = new Recorder(calls, "a", true);
        Recorder staying = new Recorder(calls, "b", false);
        IpCameraRecorderApp.addStatusListener(leaving);
        IpCameraRecorderApp.prepareLogin(staying);

        // The expected list gives a only one signed call, while b still receives that dispatch and
        // the login call; after b is removed, the dispatch of 0 adds nothing.
        IpCameraRecorderApp.dispatchStatus(1);
        IpCameraRecorderApp.dispatchStatus(2);
        IpCameraRecorderApp.removeStatusListenerLater(staying);
        IpCameraRecorderApp.dispatchStatus(0);

        assertEquals(List.of("a:signed", "b:signed", "b:login"), calls);
    }

    @Test
    public void cameraAddedByHostIsListedAfterTheAppStartsAgain() throws Exception {
        // Port 0 lets the system pick a free port; the open listening socket is what the host
        // search finds at 127.0.0.1.
        try (ServerSocket camera = new ServerSocket(0)) {
            IpCameraRecorderApp.startDiscoverIp("127.0.0.1:" + camera.getLocalPort(), 0, "", "", true);
            IpCamera[] found = new IpCamera[0];
            // Polls for up to 50 rounds of 100 ms, about five seconds, until the search lists the
            // camera.
            for (int i = 0; i < 50 && found.length == 0; i++) {
                Thread.sleep(100);
                found = IpCameraRecorderApp.getCameraSet(2, 0, -1);
            }
            assertEquals(1, found.length);
            IpCameraRecorderApp.addNewCamera(found[0].cameraId);
        }

        Application app = RuntimeEnvironment.getApplication();
        // Clearing TalvoVioCore.context and calling onCreate again plays a second start of the
        // app; the asserts then read the camera list after it.
        TalvoVioCore.context = null;
        app.onCreate();
        ShadowLooper.idleMainLooper();

        assertEquals(1, IpCameraRecorderApp.cameras.size());
        IpCamera camera = IpCameraRecorderApp.cameras.get(0);
        assertEquals(2, camera.cameraType);
        assertEquals("127.0.0.1", camera.host);
        assertTrue(IpCameraRecorderApp.hasExternalCamera(false));
    }
}
