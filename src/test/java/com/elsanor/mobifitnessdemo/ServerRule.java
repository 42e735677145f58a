package com.elsanor.mobifitnessdemo;

import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.host.AppServer;
import com.elsanor.mobifitnessdemo.host.AppServerState;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in of the app's own server (stubs/host AppServer, with the demo franchise) in
 * this process before each test, points the app's server setting at it, and stops it after.
 * <pre>
 * &#64;Rule public final ServerRule server = new ServerRule();
 * ... synchronized (server.state()) { server.state().account("79990000001").credits ... }
 * </pre>
 */
public class ServerRule extends ExternalResource {

    private AppServer mServer;
    private String mPreviousUrl;

    @Override
    protected void before() throws Throwable {
        mServer = AppServer.start();
        mPreviousUrl = Config.getServerUrl();
        Config.setServerUrl(mServer.getUrl());
    }

    @Override
    protected void after() {
        Config.setServerUrl(mPreviousUrl);
        mServer.stop();
    }

    public AppServer server() {
        return mServer;
    }

    /** What the server now holds: accounts, reservations, subscriptions, forms, purchases, SMS. */
    public AppServerState state() {
        return mServer.getState();
    }
}
