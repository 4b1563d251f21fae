package com.raldetia.irubibox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import app.config.ServerUrls;
import irubibox.server.StandInServer;

final class TestUtil {
    private TestUtil() {}

    /**
     * Starts the server stand-in and points the app at it as a run does: its base saved under
     * TextSize in MyPrefers, in AppConfig.mmu, and in the URLs activity_main builds from it.
     */
    static StandInServer startServer() throws IOException {
        StandInServer server = StandInServer.start(0);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MyPrefers", Context.MODE_PRIVATE).edit()
                .putString("TextSize", server.base()).commit();
        AppConfig.mmu = server.base();
        AppConfig.ipAddress = context.getString(R.string.app_f);
        ServerUrls urls = new ServerUrls(server.base());
        activity_main.baseUrl = server.base();
        activity_main.apiUrl = urls.usersUrl();
        activity_main.mediaUrl = urls.v1Url();
        activity_main.siteUrl = urls.favsUrl();
        activity_main.panelUrl = urls.ticketUrl();
        activity_main.updateUrl = urls.msgsUrl();
        activity_main.extraUrl = "";
        return server;
    }

    /**
     * Volley answers on a real background thread and posts the result to the main looper;
     * under Robolectric's PAUSED looper mode the test thread is the main thread, so it has to
     * keep running the main looper until the condition holds (bounded by a real-time deadline).
     */
    static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("condition not met within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs ~60 fps frames for the given (fake) time. Robolectric lays views out but never draws
     * them, and animations driven from View.computeScroll() (DrawerLayout, ViewDragHelper,
     * OverScroller) only move when drawn: so each frame also draws the decor view into a bitmap.
     */
    static void runFrames(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
        bitmap.recycle();
    }

    /** Runs the main looper through the given fake time, 50 ms at a time (load-more and send delays). */
    static void pump(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
    }

    /** Runs the main looper, 50 ms of fake time at a time, while the server and loaders answer. */
    static void pumpUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
        pump(100);
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
