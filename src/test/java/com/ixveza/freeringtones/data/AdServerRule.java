/*
 * Wraps each test with a fresh ApiClient singleton and an HTTP server on the port from API_URL
 * that serves the stubs folder, and stops the server afterwards.
 */
package com.ixveza.freeringtones.data;

import com.sun.net.httpserver.HttpServer;

import adserver.AdServer;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;

/**
 * Runs the stand-in ad server of stubs/ at Constants.API_URL for one test. ApiClient keeps the
 * context it was first given, so each test starts with a new one.
 */
public class AdServerRule extends ExternalResource {

	HttpServer server;

	@Override
	protected void before() throws Exception {
		// Clearing the static field by reflection makes the next getInstance build a client with
		// the current test's context.
		ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
		server = AdServer.start(new URL(Constants.API_URL).getPort(), new File("stubs"));
	}

	@Override
	protected void after() {
		stop();
	}

	public void stop() {
		// Delay 0 closes the listener without waiting for open exchanges; tests also call this
		// early so that later requests fail.
		server.stop(0);
	}
}
