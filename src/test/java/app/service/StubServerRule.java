package app.service;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import dinehub.server.StubServer;

/**
 * Starts the replacement server (stubs/server) on a free port for one test and points the app's
 * server and Google web API settings at it.
 */
public class StubServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("iMenu4u", Context.MODE_PRIVATE).edit()
                .putString("serverUrl", server.serverUrl())
                .putString("mapsApiUrl", server.mapsApiUrl())
                .commit();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
