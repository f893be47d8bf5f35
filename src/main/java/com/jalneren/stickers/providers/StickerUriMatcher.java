/*
 * Holds the single static UriMatcher shared by the provider, mapping paths under its authority to
 * the five integer codes. initMatcher replaces the matcher with fixed patterns for metadata,
 * metadata/<pack> and stickers/<pack>. It then adds exact stickers_asset patterns for the tray and
 * for each sticker file listed in every folder's stickers.json. getMatcher returns null until
 * initMatcher has run.
 */
package com.jalneren.stickers.providers;

import android.content.UriMatcher;
import android.util.Log;

import com.jalneren.stickers.util.StickerFiles;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class StickerUriMatcher {

    /**
     * These are the codes returned by match; a URI that fits no pattern yields
     * UriMatcher.NO_MATCH.
     */
    public static final int URI_METADATA_REQUEST_ALL = 1;
    public static final int URI_METADATA_REQUEST_PACK = 2;
    public static final int URI_STICKERS = 3;
    public static final int URI_STICKERPACK_STICKER = 4;
    public static final int URI_STICKERPACK_TRAY = 5;

    private static UriMatcher matcher;

    public static UriMatcher getMatcher() {
        return matcher;
    }

    public static void initMatcher(String FILES_DIR_PATH) {

        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("com.jalneren.stickers.stickercontentprovider", "metadata", StickerUriMatcher.URI_METADATA_REQUEST_ALL);
        // "*" matches exactly one segment of any text, so metadata/pack1 matches while
        // metadata/pack1/x does not.
        matcher.addURI("com.jalneren.stickers.stickercontentprovider", "metadata/*", StickerUriMatcher.URI_METADATA_REQUEST_PACK);
        matcher.addURI("com.jalneren.stickers.stickercontentprovider", "stickers/*", StickerUriMatcher.URI_STICKERS);

        File filesDir = new File(FILES_DIR_PATH);
        // Every entry of the files directory is tried as a pack folder.
        for (String filesDirFolder : filesDir.list()) {

            Log.d("initializeMatcher", "StickerPack " + filesDirFolder + " existiert.");

            try {

                // So können Sticker-Dateien gemappt werden!

                JSONArray stickers = new JSONArray(StickerFiles.readFile(FILES_DIR_PATH + "/" + filesDirFolder, "stickers.json"));

                for (int c = 0; c < stickers.length(); c++) {

                    // Each element must be a filename string. A non-string element throws
                    // JSONException and stops this folder, and the patterns already added are
                    // kept.
                    String sticker = stickers.getString(c);

                    // Es gibt nur eine tray.png, deshalb muss diese nur einmal gemappt werden.

                    if (c == 0) {
                        // This is registered inside the loop, so a pack whose stickers.json is an
                        // empty array gets no tray pattern.
                        matcher.addURI("com.jalneren.stickers.stickercontentprovider", "stickers_asset/" + filesDirFolder + "/tray.png", StickerUriMatcher.URI_STICKERPACK_TRAY);
                    }

                    // Danach können die Stickerdateien gemappt werden.

                    matcher.addURI("com.jalneren.stickers.stickercontentprovider", "stickers_asset/" + filesDirFolder + "/" + sticker, StickerUriMatcher.URI_STICKERPACK_STICKER);
                    Log.d("initializeMatcher", "Sticker " + sticker + " gemapped.");

                }

            // Wenn die .JSON-Dateien nicht existieren, d.h., wenn der Ordner leer ist.
            } catch (IOException ioException) {
                // A folder without stickers.json, or with unparseable content, is skipped, and the
                // remaining folders are still processed.
                Log.d("initializeMatcher", "Es gibt keine .json-Dateien... Das ist wahrscheinlich in Ordnung, denn im Ordner ist nur die tray.png-Datei.");
            } catch (JSONException jsonException) {
                Log.d("initializeMatcher", "Es gibt keine .json-Dateien... Das ist wahrscheinlich in Ordnung, denn im Ordner ist nur die tray.png-Datei.");
            }

        }

    }

}
