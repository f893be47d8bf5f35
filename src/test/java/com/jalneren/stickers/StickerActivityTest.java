/*
 * Runs StickerActivity under Robolectric against a local HTTP server that serves the packs under
 * stubs/packs, and checks listing, pull-to-refresh, install, failure messages and pack ids that
 * point outside the files folder. The class starts one server for all tests and publishes its
 * address in the "stickers.server" system property, which the app's requests are expected to use.
 * Tests poll the UI through waitFor, which keeps driving the main looper so that view changes
 * posted from background threads are applied. listedPacks and pull are shared steps that other
 * tests build on.
 */
package com.jalneren.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalneren.stickers.model.Sticker;
import com.jalneren.stickers.model.StickerPack;
import com.jalneren.stickers.util.StickerPackRepository;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {

    /**
     * Shared by every test in the class; it is started once before them and stopped once after.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the folder path is resolved against the
        // working directory of the test run.
        server = StickerServer.start(0, new File("stubs/packs"));
        // Tests later overwrite this property to point at a dead port, so it must be read at
        // request time and not only at startup.
        System.setProperty("stickers.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper, where the activity's threads post their view changes, until done. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Makes at most 1000 rounds, each sleeping 20 ms of real time and advancing the paused
        // main looper by 100 ms. That bounds a wait at about 20 s of sleep, and the final assert
        // fails if the condition still does not hold.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.call());
    }

    static String snackbarText(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Null means no snackbar is currently shown.
        return text == null ? null : text.getText().toString();
    }

    /** Waits until both sample packs are listed with their tray icons, and returns the list. */
    static LinearLayout listedPacks(final Activity activity) throws Exception {
        final LinearLayout list = activity.findViewById(R.id.stickerList);
        // A non-null drawable on both rows shows that each tray icon download has finished, not
        // just that the rows exist.
        waitFor(() -> list.getChildCount() == 2
                && ((ImageView) list.getChildAt(0).findViewById(R.id.stickerImage)).getDrawable() != null
                && ((ImageView) list.getChildAt(1).findViewById(R.id.stickerImage)).getDrawable() != null);
        // Blue comes before red because the server lists pack folders in name order.
        assertEquals("blue shapes", ((TextView) list.getChildAt(0).findViewById(R.id.stickerName)).getText().toString());
        assertEquals("red shapes", ((TextView) list.getChildAt(1).findViewById(R.id.stickerName)).getText().toString());
        return list;
    }

    @Test
    public void listsPacksAndPullToRefreshReplacesTheRows() throws Exception {
        final StickerActivity activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        // The loading message is expected before any row appears.
        waitFor(() -> "Sticker Packs are loading...".equals(snackbarText(activity)));
        LinearLayout list = listedPacks(activity);
        // Kept so the test can detect that the refresh replaces row views instead of updating them
        // in place.
        final View firstRow = list.getChildAt(0);

        pull(activity);
        // Identity comparison: the first child becomes a different View object once the list is
        // rebuilt.
        waitFor(() -> list.getChildAt(0) != firstRow);
        assertNotSame(firstRow, listedPacks(activity).getChildAt(0));
    }

    /**
     * Sets the list refreshing and, as the pull's end animation does (it never runs without drawn
     * frames), calls the listener that onCreate registered.
     */
    static SwipeRefreshLayout pull(Activity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.stickerActivity);
        swipe.setRefreshing(true);
        // Reads a private field of the support library by name, so the test depends on that
        // library keeping the field called mListener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        return swipe;
    }

    @Test
    public void tellsWhenInstallingOrRefreshingFails() throws Exception {
        final StickerActivity activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        // The first load must succeed against the working server before the address is switched.
        LinearLayout list = listedPacks(activity);
        String running = System.getProperty("stickers.server");
        // Binding port 0 and closing the socket at once yields a local port that nothing listens
        // on, so requests to it are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("stickers.server", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            list.getChildAt(0).findViewById(R.id.stickerButton).performClick();
            waitFor(() -> "Sticker Packs could not be installed.".equals(snackbarText(activity)));

            final SwipeRefreshLayout swipe = pull(activity);
            // Refreshing must end even when loading fails, otherwise the spinner would stay on.
            waitFor(() -> !swipe.isRefreshing());
            assertEquals("Sticker Packs could not be loaded.", snackbarText(activity));
            // A failed refresh keeps the two rows that were already listed.
            assertEquals(2, list.getChildCount());
        } finally {
            // Restored so that later tests in this class still reach the server.
            System.setProperty("stickers.server", running);
        }
    }

    @Test
    public void installButtonWritesThePackAndAsksToAddIt() throws Exception {
        final StickerActivity activity = Robolectric.buildActivity(StickerActivity.class).setup().get();
        LinearLayout list = listedPacks(activity);
        // As if the tray icon's download had not made the pack folder yet.
        File folder = new File(activity.getFilesDir(), "red_shapes");
        // The folder exists at this point because listedPacks waited for the tray icons, and those
        // downloads write into it.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        folder.delete();
        list.getChildAt(1).findViewById(R.id.stickerButton).performClick();
        waitFor(() -> "Sticker Packs are installing...".equals(snackbarText(activity)));
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The install is started for a result with request code 200.
        assertEquals(200, started.requestCode);
        Intent intent = started.intent;
        // Only the action's suffix is checked.
        assertTrue(intent.getAction().endsWith(".intent.action.ENABLE_STICKER_PACK"));
        assertEquals("red_shapes", intent.getStringExtra("sticker_pack_id"));
        assertEquals("red shapes", intent.getStringExtra("sticker_pack_name"));
        assertEquals("com.jalneren.stickers.stickercontentprovider", intent.getStringExtra("sticker_pack_authority"));

        // The exact JSON is compared, so key order and spacing matter.
        assertEquals("{\"identifier\":\"red_shapes\",\"name\":\"red shapes\"}", read(new File(folder, "pack.json")));
        assertEquals("[\"0.webp\",\"1.webp\"]", read(new File(folder, "stickers.json")));
        for (String sticker : new String[]{"0.webp", "1.webp"}) {
            byte[] webp = Files.readAllBytes(new File(folder, sticker).toPath());
            // A WebP file is a RIFF container: bytes 0–3 read "RIFF", bytes 4–7 hold a size, and
            // bytes 8–11 read "WEBP".
            assertEquals("RIFF", new String(webp, 0, 4, StandardCharsets.US_ASCII));
            assertEquals("WEBP", new String(webp, 8, 4, StandardCharsets.US_ASCII));
        }
        // The matcher was rebuilt after the export, so the provider knows the new files.
        assertEquals("image/webp", activity.getContentResolver().getType(
                Uri.parse("content://com.jalneren.stickers.stickercontentprovider/stickers_asset/red_shapes/1.webp")));
    }

    @Test
    public void refusesAPackIdThatLeavesTheFilesFolder() {
        final File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Resolved against the files folder, "../x" would name a sibling "x" next to it.
        final StickerPack pack = new StickerPack("../x", "X");
        // The sticker URL points at a real image on the server, so only the pack id can make the
        // calls fail.
        pack.getStickers().add(new Sticker("0.webp", System.getProperty("stickers.server") + "/red_shapes/1.png"));

        assertThrows(IOException.class, () -> StickerPackRepository.downloadTrayIcon(pack, files.toString()));
        assertThrows(IOException.class, () -> StickerPackRepository.exportStickerPack(pack, files.toString()));
        // Neither refused call may leave a folder outside the files folder.
        assertFalse(new File(files.getParentFile(), "x").exists());
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
