/*
 * Tests the app's content provider on pack folders written straight into the files directory, with
 * no network involved. Before each test, the setup writes two complete packs, one folder without
 * pack.json and a file one level above the files folder, then calls the provider's onCreate again
 * so it scans them. The tests then go through the ContentResolver to check metadata and sticker
 * cursors, file reads, MIME types and refusals.
 */
package com.jalneren.stickers.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {

    private static final String PROVIDER = "content://com.jalneren.stickers.stickercontentprovider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * The provider is expected to read its packs from this same folder.
     */
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();

    private void write(String path, String content) throws Exception {
        File file = new File(files, path);
        // For "../secret" this creates the folder above the files folder, not a pack folder.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lays out two packs as the install leaves them, and a folder without pack.json, then starts
     * the manifest's provider again, as at the app's next start.
     */
    @Before
    public void installPacksAndStartProvider() throws Exception {
        write("blue_shapes/pack.json", "{\"identifier\":\"blue_shapes\",\"name\":\"blue shapes\"}");
        // Three sticker names are listed, but only 1.webp is written. The cursor test below shows
        // that rows come from this list and not from the files on disk.
        write("blue_shapes/stickers.json", "[\"0.webp\",\"1.webp\",\"2.webp\"]");
        write("blue_shapes/1.webp", "sticker one");
        write("blue_shapes/tray.png", "tray");
        write("red_shapes/pack.json", "{\"identifier\":\"red_shapes\",\"name\":\"red shapes\"}");
        write("red_shapes/stickers.json", "[\"0.webp\"]");
        // Has no pack.json, so the provider must not report it as a pack.
        write("broken/stickers.json", "[\"0.webp\"]");
        // Lies outside the files folder, and is used to test that a ".." path cannot reach it.
        write("../secret", "outside the files folder");
        // onCreate is called again because the manifest's provider had already started before
        // these files existed.
        resolver.acquireContentProviderClient("com.jalneren.stickers.stickercontentprovider").getLocalContentProvider().onCreate();
    }

    private Cursor query(String path) {
        return resolver.query(Uri.parse(PROVIDER + path), null, null, null, null);
    }

    private String read(String path) throws Exception {
        try (InputStream in = resolver.openInputStream(Uri.parse(PROVIDER + path))) {
            byte[] data = new byte[100];
            // A single read of at most 100 bytes is enough for the short contents written in
            // setup; read returns the byte count, which bounds the string.
            return new String(data, 0, in.read(data), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void servesPackMetadata() {
        Cursor pack = query("metadata/blue_shapes");
        assertEquals(1, pack.getCount());
        // Ten columns, although only three are checked by name.
        assertEquals(10, pack.getColumnCount());
        pack.moveToFirst();
        assertEquals("blue_shapes", pack.getString(pack.getColumnIndex("sticker_pack_identifier")));
        assertEquals("blue shapes", pack.getString(pack.getColumnIndex("sticker_pack_name")));
        assertEquals("tray.png", pack.getString(pack.getColumnIndex("sticker_pack_icon")));

        Cursor all = query("metadata");
        assertArrayEquals(pack.getColumnNames(), all.getColumnNames());
        String[] identifiers = new String[all.getCount()];
        while (all.moveToNext()) {
            // The test takes column 0 to be the identifier column.
            identifiers[all.getPosition()] = all.getString(0);
        }
        // Sorted because the provider's row order is not part of what is tested.
        Arrays.sort(identifiers);
        assertArrayEquals(new String[]{"blue_shapes", "red_shapes"}, identifiers);
    }

    @Test
    public void servesStickerNamesAndFiles() throws Exception {
        Cursor stickers = query("stickers/blue_shapes");
        assertArrayEquals(new String[]{"sticker_file_name", "sticker_emoji"}, stickers.getColumnNames());
        assertEquals(3, stickers.getCount());
        stickers.moveToLast();
        assertEquals("2.webp", stickers.getString(0));

        assertEquals("sticker one", read("stickers_asset/blue_shapes/1.webp"));
        assertEquals("tray", read("stickers_asset/blue_shapes/tray.png"));
    }

    @Test
    public void answersTypes() {
        // A collection URI answers a "dir" type and a single pack answers an "item" type.
        assertEquals("vnd.android.cursor.dir/vnd.com.jalneren.stickers.stickercontentprovider.metadata", resolver.getType(Uri.parse(PROVIDER + "metadata")));
        assertEquals("vnd.android.cursor.item/vnd.com.jalneren.stickers.stickercontentprovider.metadata", resolver.getType(Uri.parse(PROVIDER + "metadata/blue_shapes")));
        assertEquals("vnd.android.cursor.dir/vnd.com.jalneren.stickers.stickercontentprovider.stickers", resolver.getType(Uri.parse(PROVIDER + "stickers/blue_shapes")));
        assertEquals("image/png", resolver.getType(Uri.parse(PROVIDER + "stickers_asset/blue_shapes/tray.png")));
        assertEquals("image/webp", resolver.getType(Uri.parse(PROVIDER + "stickers_asset/blue_shapes/2.webp")));
    }

    @Test
    public void refusesUnknownUrisPathsOutsideAndPacksWithoutMetadata() {
        // An unknown URI gives a null cursor from query, but getType throws instead.
        assertNull(query("unknown"));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(Uri.parse(PROVIDER + "unknown")));
        // The target file exists, so this shows that the ".." path itself is refused.
        assertThrows(FileNotFoundException.class, () -> read("stickers_asset/../secret"));
        // A folder without pack.json returns no cursor, even though it has stickers.json.
        assertNull(query("metadata/broken"));
    }
}
