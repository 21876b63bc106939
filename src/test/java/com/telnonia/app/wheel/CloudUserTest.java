/*
 * Checks that CloudUserFragment's createUser sends its request through RestService and handles the
 * reply, once against a local UsersServer and once with no server at all. The helper runs the
 * started IntentService by hand and then idles, so the ResultReceiver reply reaches the fragment.
 * A subclass of the fragment records each result code and body.
 */
package com.telnonia.app.wheel;

import static com.telnonia.app.wheel.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telnonia.app.rest.RestHelper;
import com.telnonia.app.rest.RestService;
import com.telnonia.app.rest.RestVerb;
import com.telnonia.app.wheel.rest.CloudUserFragment;
import com.telnonia.app.wheel.rest.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.UsersServer;

@RunWith(RobolectricTestRunner.class)
public class CloudUserTest {

    /** Keeps what reaches onRestResult. */
    public static class RecordingCloudUser extends CloudUserFragment {
        final List<String> results = new ArrayList<>();

        @Override
        public void onRestResult(int resultCode, String result) {
            results.add(resultCode + " " + result);
            super.onRestResult(resultCode, result);
        }
    }

    private RecordingCloudUser createUser(MainActivity activity) {
        RecordingCloudUser fragment = new RecordingCloudUser();
        // commitNow attaches the fragment synchronously, so it is attached by the time createUser
        // runs.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "cloud").commitNow();
        fragment.createUser("ann", "ann@example.org", "s3cret", "Ann", "Lee");
        // Robolectric only queues the service; the test takes the intent from the started-service
        // queue and runs it with handleIntent.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RestService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(RestService.class, intent).create().handleIntent();
        idle();
        return fragment;
    }

    @Test
    public void createUserPostsToTheUsersServer() throws Exception {
        // The server is stopped in finally so a failed assertion does not leave it running for
        // later tests.
        UsersServer server = new UsersServer(80);
        server.start();
        try {
            MainActivity activity = launch();
            RecordingCloudUser fragment = createUser(activity);
            assertEquals(List.of("200 {\"id\":1,\"username\":\"ann\",\"email\":\"ann@example.org\",\"firstName\":\"Ann\",\"lastName\":\"Lee\"}"),
                    fragment.results);
            // The server keeps each posted user as a field map, so the sent password can be
            // checked even though the echoed reply leaves it out.
            Map<String, String> received = server.users.get(0);
            assertEquals("s3cret", received.get("password"));
            assertEquals("Lee", received.get("lastName"));
            // A successful creation stores the user name and password in the default preferences.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            assertEquals("ann", prefs.getString("user", null));
            assertEquals("s3cret", prefs.getString("pass", null));
        } finally {
            server.stop();
        }
    }

    @Test
    public void createUserWithoutServerFails() {
        MainActivity activity = launch();
        RecordingCloudUser fragment = createUser(activity);
        // Without a server the reply has code 0 and a null body.
        assertEquals(List.of("0 null"), fragment.results);

        // An address that is no URI is answered as a failure too.
        RestHelper.callService(activity, fragment.getResultReceiver(), RestVerb.GET, Resources.USERS + "/Ann Lee", null);
        Robolectric.buildIntentService(RestService.class, shadowOf(activity.getApplication()).getNextStartedService())
                .create().handleIntent();
        idle();
        assertEquals(List.of("0 null", "0 null"), fragment.results);
    }
}
