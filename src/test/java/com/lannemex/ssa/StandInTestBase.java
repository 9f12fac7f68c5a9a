package com.lannemex.ssa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.google.gson.JsonObject;
import com.lannemex.ssa.model.AppModelLocator;
import com.lannemex.ssa.service.HTTPClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs each test against a fresh stand-in server on this machine, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    protected StandInServer server;
    private HttpServer other;
    protected Application app;

    @Before
    public void startStandIn() throws Exception {
        // Retrofit then delivers its callbacks on the main looper, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        server = StandInServer.start(0);
        System.setProperty("ssa.host", server.baseUrl());
        dropClient();
        app = RuntimeEnvironment.getApplication();
    }

    /** A new server: drop the client and cookies that the app kept for the last one. */
    private static void dropClient() throws ReflectiveOperationException {
        for (String name : new String[]{"ssaApiInterface", "cookieStore"}) {
            Field field = HTTPClient.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Points the app from here on at a server that answers every request with this status and body. */
    protected void serveOnly(int status, String body) throws Exception {
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        System.setProperty("ssa.host", "http://127.0.0.1:" + other.getAddress().getPort());
        dropClient();
    }

    @After
    public void stopStandIn() {
        server.stop();
        if (other != null) other.stop(0);
    }

    protected JsonObject user() {
        return server.data.getAsJsonObject("user");
    }

    /** Signs in through the app's client, so that its cookie jar holds the session. */
    protected void signIn() throws Exception {
        AppModelLocator.getInstance().loggedUser = HTTPClient.getClient(app)
                .login(user().get("email").getAsString(), user().get("password").getAsString()).execute().body();
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits, leaving the main looper's callbacks queued, until the server has had a request to this address. */
    protected void waitForRequest(String part) throws InterruptedException {
        for (int i = 0; i < 500 && server.requests.stream().noneMatch(r -> r.contains(part)); i++) Thread.sleep(10);
    }

    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String startedClass(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The public Downloads folder, lying in the external storage root as on a device. */
    protected static File downloadsFolder() {
        Path root = RuntimeEnvironment.getTempDirectory().createIfNotExists("external-storage");
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        // FileProvider keeps the roots it resolved in a static cache: drop the last test's.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        return folder;
    }

    /** Answers the latest android.app.AlertDialog with its positive button. */
    protected static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
