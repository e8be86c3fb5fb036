/*
 * Robolectric tests of the launcher screen, Splash, and the exit screen it leads to. Each test
 * starts a StubServer on a free port, which also points AppUtils.APPS_JSON_URL at it, so Splash
 * fetches the stub list over real HTTP in the background. StubServer.waitFor then pumps the main
 * looper until the grid gets its adapter. Splash's static app lists are cleared first because they
 * outlive each test's activity. Network state is faked through the ConnectivityManager shadow, and
 * started intents and toasts are read back from the shadows.
 */
package destiny.totalvideoconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import destiny.totalvideoconverter.util.MediaHelper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private HttpServer server;
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void serveAppsList() throws Exception {
        Splash.apps.clear();
        Splash.moreApps.clear();
        server = StubServer.start(0);
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default active network is saved so setOnline(true) can restore exactly it after a
        // test has set it to null.
        network = connectivity.getActiveNetworkInfo();
        // Granted by default so Splash goes straight on; the first test denies them to see the
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void setOnline(boolean online) {
        // A null active network is what these tests use as offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    private Splash startWithApps() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        GridView grid = splash.findViewById(R.id.gridView1);
        // The fetch completes off the main thread, so the grid's adapter appears only after
        // waitFor has run the looper past the handed-on result.
        StubServer.waitFor(() -> grid.getAdapter() != null);
        return splash;
    }

    private static AppItem tapGrid(GridView grid, int position) {
        // performItemClick calls the grid's item listener with a null view and the given position
        // and id; the item at that position is returned for comparing links.
        grid.performItemClick(null, position, position);
        return (AppItem) grid.getAdapter().getItem(position);
    }

    @Test
    public void startMakesTheFolderCopiesFfmpegAndAsksForStorage() {
        // Storage is denied for this test only, so Splash must request it; the folder and the
        // executable ffmpeg copy are still expected.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertTrue(new File(MediaHelper.BASE_PATH + MediaHelper.FOLDER_NAME, "ffmpeg").canExecute());
        assertArrayEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        // The result callback is driven by hand with request code 101: both granted toasts
        // Permission Granted, and the second one denied toasts Permission Denied.
        splash.onRequestPermissionsResult(101, STORAGE, new int[]{granted, granted});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        splash.onRequestPermissionsResult(101, STORAGE,
                new int[]{granted, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gridShowsSixAppsAndATapOpensTheTappedOne() throws Exception {
        Splash splash = startWithApps();
        GridView grid = splash.findViewById(R.id.gridView1);

        // The grid is expected to show six entries from the stub list, and tapping position 4 must
        // open exactly that entry's address.
        assertEquals(6, grid.getAdapter().getCount());
        AppItem tapped = tapGrid(grid, 4);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(tapped.getAppLink(), opened.getDataString());
    }

    @Test
    public void offlineTheCachedListShowsAndATapToasts() throws Exception {
        startWithApps();
        // The first start fetched and stored the list; clearing the static copy and going offline
        // makes the second Splash show the stored one, whose taps only toast.
        Splash.apps.clear();
        setOnline(false);

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        GridView grid = splash.findViewById(R.id.gridView1);
        assertEquals(6, grid.getAdapter().getCount());
        tapGrid(grid, 0);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("Start Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConnectionComingUpLoadsTheList() throws Exception {
        // A Wi-Fi-only device, its Wi-Fi off at first: it has no mobile network info.
        setOnline(false);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, false, false));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        GridView grid = splash.findViewById(R.id.gridView1);
        // A connectivity broadcast while still offline must not load anything, so after the looper
        // idles the grid still has no adapter.
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(grid.getAdapter());

        setOnline(true);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Advancing the looper clock by four seconds runs any delayed work the broadcast
        // scheduled, before waitFor waits for the fetch itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        StubServer.waitFor(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void anUnreachableListLeavesTheMainScreenUp() throws Exception {
        // Stopping the server first makes the fetch fail; the grid still receives an empty
        // adapter, which ends startWithApps' wait, and Splash stays open.
        server.stop(0);
        Splash splash = startWithApps();

        assertEquals(0, ((GridView) splash.findViewById(R.id.gridView1)).getAdapter().getCount());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void backShowsTheRestOfTheAppsAndYesOrNoLeaves() throws Exception {
        Splash splash = startWithApps();
        // Back starts Exit_Activity instead of closing; its intent is reused to build that screen,
        // whose grid is expected to hold three entries.
        splash.onBackPressed();
        Intent exitIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(Exit_Activity.class.getName(), exitIntent.getComponent().getClassName());

        Exit_Activity exit = Robolectric.buildActivity(Exit_Activity.class, exitIntent).setup().get();
        GridView grid = exit.findViewById(R.id.exitGrid);
        assertEquals(3, grid.getAdapter().getCount());
        AppItem tapped = tapGrid(grid, 2);
        assertEquals(tapped.getAppLink(), shadowOf(exit).getNextStartedActivity().getDataString());
        // Yes and No are checked on separate instances, because Yes already finishes the first
        // one.
        exit.findViewById(R.id.btnYes).performClick();
        assertTrue(exit.isFinishing());

        exit = Robolectric.buildActivity(Exit_Activity.class, exitIntent).setup().get();
        exit.findViewById(R.id.btnNo).performClick();
        assertTrue(exit.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());
    }

    @Test
    public void cardsOpenTheGalleryAndTheAlbum() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        splash.findViewById(R.id.ivstart).performClick();
        assertEquals(VGalleyActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.ivalbum).performClick();
        assertEquals(FVideoActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateAndPolicyOpenTheirPagesOnlineAndToastOffline() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        splash.findViewById(R.id.rate).performClick();
        assertEquals(AppUtils.RATE_URL, shadowOf(splash).getNextStartedActivity().getDataString());
        splash.findViewById(R.id.txtpolicy).performClick();
        assertEquals(AppUtils.PRIVACY_POLICY_URL,
                shadowOf(splash).getNextStartedActivity().getDataString());

        // Offline, the rate card toasts and the policy link starts nothing; getNextStartedActivity
        // consumes each intent, so the null is not left over from the earlier clicks.
        setOnline(false);
        splash.findViewById(R.id.rate).performClick();
        assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());
        splash.findViewById(R.id.txtpolicy).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
