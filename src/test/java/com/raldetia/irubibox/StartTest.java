/*
 * Launches the app the way a device would, against a StandInServer on a free local port, and
 * checks what activity_main shows for a signed-in account. setUp clears the static AppConfig
 * session and starts the server, which also writes its base into preferences and into
 * activity_main's static URL fields; tearDown stops it. The test stores a matching account on both
 * server and device, follows SplashActivity to the activity it starts, then waits on the home tab,
 * probes the bottom bar and saves screenshots. resetSession and text are also called from
 * TicketsTest.
 */
package com.raldetia.irubibox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.AccountStore;
import app.config.AppConfig;
import irubibox.server.StandInServer;

/**
 * The app's start, as a run: the server stand-in on loopback, its address saved as the server
 * base, SplashActivity launched with a stored account and followed into activity_main. Writes a
 * PNG of each screen reached under target/screens/. README: mvn -B test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    /**
     * Must name an account already in the server's data, since storeSignedInAccount writes into
     * the record accounts.find returns; the drawer expects it in parentheses after the full name.
     */
    static final String USER = "09120000001";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // AppConfig fields are static and outlive a test in the same JVM, so each test starts from
        // an empty session with night mode "0".
        resetSession();
        // startServer starts on port 0, letting the system pick a free port; server.base() then
        // carries that port into preferences, AppConfig and activity_main.
        server = TestUtil.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storedAccountStartsOnHomeWithDrawerFilled() throws Exception {
        // Must run before SplashActivity is built, so the saved account and the server's token
        // already match when the app reads them.
        storeSignedInAccount(server);
        // only the base saved under TextSize points the app at the stand-in
        AppConfig.mmu = "";
        // setup() takes the splash through create, start and resume; capture then runs 500 ms of
        // frames before drawing it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        capture(splash, "splash");
        // nextStarted waits for the intent the splash fires; building activity_main from it hands
        // over whatever extras the splash put in.
        activity_main main = Robolectric.buildActivity(activity_main.class, nextStarted(splash)).setup().get();

        // AppConfig.mmu was emptied above, so a match here means the base was read back from
        // preferences.
        assertEquals(server.base(), activity_main.baseUrl);
        assertEquals("Sara Ahmadi (" + USER + ")", text(main, R.id.DrMenu_TxtName));
        // Only the ending is checked: the paid-until value markPaid set, whatever label precedes
        // it.
        assertTrue(text(main, R.id.DrMenu_TxtTimeAcc).endsWith("1404/12/29"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.DrMenu_RelExitAcc).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.DrMenu_RelLogin).getVisibility());

        // the home tab shows the stand-in's movies and series
        List<String> movies = titles("movie");
        List<String> series = titles("serie");
        // Each round runs 50 ms of frames, then gathers every TextView text under main_container;
        // it passes once a movie title and a series title both appear, and fails after 15 s of
        // real time.
        TestUtil.idleUntil(() -> {
            TestUtil.runFrames(main, 50);
            List<String> shown = texts(main.findViewById(R.id.main_container), new ArrayList<>());
            return shown.stream().anyMatch(movies::contains) && shown.stream().anyMatch(series::contains);
        }, 15_000);
        capture(main, "main");

        // the bottom bar: each item in a colour of its own with its title; the selected one stands out
        ViewGroup items = (ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0);
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            colours.add(iconColour(items.getChildAt(i)));
            assertEquals(View.VISIBLE, label(items.getChildAt(i)).getVisibility());
            assertTrue(label(items.getChildAt(i)).getText().length() > 0);
        }
        assertEquals(5, colours.size());
        // Item 0 is selected at start, so its title colour must differ from that of the unselected
        // item 1.
        assertTrue(label(items.getChildAt(0)).getCurrentTextColor() != label(items.getChildAt(1)).getCurrentTextColor());
        int selectedHome = iconColour(items.getChildAt(0));
        // Selecting another item must change item 0's drawn icon colour, so the tint follows
        // selection; frag1 is selected again so the drawer screenshot shows the home tab.
        activity_main.bottomNav.setSelectedItemId(R.id.frag2);
        assertTrue(iconColour(items.getChildAt(0)) != selectedHome);
        activity_main.bottomNav.setSelectedItemId(R.id.frag1);

        // capture's 500 ms of drawn frames lets the drawer's slide finish, since runFrames draws
        // the window on every frame.
        activity_main.openDrawer();
        capture(main, "drawer");
    }

    /** A stored account whose token the server knows, with a paid subscription (test only). */
    static void storeSignedInAccount(StandInServer server) throws Exception {
        // The server-side record gets the token and a paid subscription, and the device-side store
        // gets the same user and token.
        server.accounts.find(USER).put("token", "tokstart");
        server.accounts.markPaid(USER, "1404/12/29");
        AccountStore.saveAccount(RuntimeEnvironment.getApplication(), USER, "tokstart");
    }

    static void resetSession() {
        AppConfig.userName = "";
        AppConfig.authToken = "";
        AppConfig.fullName = "";
        AppConfig.loginState = "";
        AppConfig.accountState = "";
        AppConfig.subscriptionDate = "";
        AppConfig.languageTitle = "";
        AppConfig.nightMode = "0";
        AppConfig.favoritesDirty = false;
    }

    /** Starts the app from SplashActivity and builds the activity_main it opens. */
    static activity_main startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Robolectric.buildActivity(activity_main.class, nextStarted(splash)).setup().get();
    }

    /** Runs the main looper, moving the clock on, until the activity starts another one. */
    static Intent nextStarted(Activity activity) {
        // idleFor moves the fake clock 100 ms per round, so delayed posts run; peek leaves the
        // intent queued, and only getNextStartedActivity after the loop consumes it.
        TestUtil.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(activity).peekNextStartedActivity() != null;
        }, 15_000);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the tree depth first, each parent before its children, appending into out and
     * returning that same list; an empty TextView still adds an empty string.
     */
    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Collects the title of every entry in the server's titles array whose type matches; an
     * unknown type gives an empty list, and the wait above could then never pass.
     */
    private List<String> titles(String type) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray all = server.data.getJSONArray("titles");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("type").equals(type)) {
                out.add(all.getJSONObject(i).getString("title"));
            }
        }
        return out;
    }

    /** Draws the window into target/screens/NAME.png. */
    /** The colour at the middle of a bottom item's icon, as drawn. */
    private static int iconColour(View item) {
        // The icon is drawn alone into a 24×24 bitmap and its centre pixel at (12, 12) is read, so
        // the result is the tint actually drawn.
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Drawable icon = ((ImageView) item.findViewById(com.google.android.material.R.id.navigation_bar_item_icon_view)).getDrawable();
        icon.setBounds(0, 0, 24, 24);
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(12, 12);
    }

    /** A bottom item's shown title. */
    private static TextView label(View item) {
        // The large label is returned when visible, otherwise the small one, so the result is
        // whichever title is on screen.
        TextView large = item.findViewById(com.google.android.material.R.id.navigation_bar_item_large_label_view);
        return large.getVisibility() == View.VISIBLE ? large : item.findViewById(com.google.android.material.R.id.navigation_bar_item_small_label_view);
    }

    static void capture(Activity activity, String name) throws Exception {
        TestUtil.runFrames(activity, 500);
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view; with this class's qualifiers, 360dp at xhdpi (2 px per dp)
        // gives a 720 px wide image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens", name + ".png");
        // Creates target/screens on first use; a false result from compress fails the test.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
    }
}
