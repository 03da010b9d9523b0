package com.ixtenia.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.stub.StubServer;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: one stand-in server for the JVM, the app pointed at it, and the
 * connectivity broadcast sent as on a device before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    @Before
    public void connect() throws Exception {
        synchronized (AppTestBase.class) {
            if (server == null) {
                server = StubServer.start();
                System.setProperty("ixtenia.server", server.url());
            }
        }
        // A device with its storage card mounted (the app's answer cache lives there), on Wi-Fi:
        // a connected network that names its type, as Utils.getUAString reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // android-async-http runs its requests at once over one shared HttpContext. httpclient 4.5 (this
        // host's, in place of the device's own) adds RequestProxyAuthentication, which takes the
        // connection from that context: at times another request's, already released, and the request
        // fails (ConnectionShutdownException). There is no proxy here, so the client goes without it.
        AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpInteractive.class, "client");
        ((DefaultHttpClient) client.getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);
    }

    /** Takes the phone off the network, as the connectivity broadcast tells the app. */
    protected static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers from the stand-in arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs a user in through the app's own login screen: an SMS code from the stand-in, then
     * LoginActivity's login request, which stores the answer (UserInfoUtils.updateInfos). A number
     * without an account gets one in the stand-in first (login answers code 10 for those).
     */
    protected static void signIn(String mobile) {
        server.userByMobile(mobile);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.moblieEdit.setText(mobile);
        login.verif_text.setText(server.newSmsCode(mobile));
        login.startRequest();
        waitFor(login::isFinishing);
    }

    /** Idles the main looper for a while, for answers that change nothing a test can wait on. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }
}
