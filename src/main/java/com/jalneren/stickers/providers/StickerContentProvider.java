/*
 * Serves sticker packs stored as folders under the app's files directory to other apps. query
 * turns a folder's pack.json or stickers.json into cursors, openFile hands out read-only
 * descriptors for tray and sticker images, and getType reports MIME types. onCreate must run
 * first, because it builds the shared static matcher from StickerUriMatcher that query and getType
 * dispatch on. query and openFile both pass their path segments through resolveInFilesDir, so they
 * only open files inside the canonical files directory. Insert, delete and update change nothing.
 */
package com.jalneren.stickers.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.jalneren.stickers.model.StickerPack;
import com.jalneren.stickers.util.StickerCursors;
import com.jalneren.stickers.util.StickerFiles;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerContentProvider extends ContentProvider {


    @Override
    public boolean onCreate() {

        final String FILES_DIR_PATH = getContext().getFilesDir().toString();

        // The matcher is built from the sticker files present at this moment, so its per-sticker
        // patterns reflect the folders found when the provider is created.
        StickerUriMatcher.initMatcher(FILES_DIR_PATH);

        return true;

    }


    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {

        List<String> pathSegments = uri.getPathSegments();

        /*
            So funktionieren die UriMatcher:

            uri:

            /stickers_asset/:identifier/(:filename|tray.png)

            pathSegments:

            0 = "stickers_asset"
            1 = identifier
            2 = filename|tray.png

         */

        Log.d("openFile", uri.toString());

        File file;
        try {
            // Only the last two segments are used, and the matcher is not consulted. For example,
            // .../stickers_asset/pack1/a.webp resolves to filesDir/pack1/a.webp.
            file = resolveInFilesDir(pathSegments.get(pathSegments.size() - 2) + "/" + pathSegments.get(pathSegments.size() - 1));
        } catch (FileNotFoundException e) {
            // A FileNotFoundException is rethrown unchanged so the rejection message reaches the
            // caller. Other I/O errors from canonicalization are wrapped below, because openFile
            // may only declare FileNotFoundException.
            throw e;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }

        return ParcelFileDescriptor.open(
                file, ParcelFileDescriptor.MODE_READ_ONLY
        );

    }


    /**
     * Canonicalizing both sides removes ".." and symlinks before the comparison, so
     * "pack1/../../x" lands outside base and is rejected. Requiring base plus a separator as the
     * prefix also rejects a path equal to base itself, and a sibling such as "files2" that shares
     * the text prefix.
     */
    private File resolveInFilesDir(String relativePath) throws IOException {
        File base = getContext().getFilesDir().getCanonicalFile();
        File file = new File(base, relativePath).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new FileNotFoundException("Invalid path: " + relativePath);
        }
        return file;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        try {

            List<String> pathSegments = uri.getPathSegments();
            Log.d("query", "URI: " + uri.toString());
            StickerPack stickerPack;

            switch (StickerUriMatcher.getMatcher().match(uri)) {

                case StickerUriMatcher.URI_METADATA_REQUEST_ALL:

                    // One row per pack folder that holds a pack.json.
                    List<Cursor> cursors = new ArrayList<Cursor>();
                    // Only folders holding a pack.json yield a row, and other entries are skipped.
                    // If no folder qualifies, the MergeCursor has no rows.
                    for (File folder : getContext().getFilesDir().listFiles()) {
                        if (new File(folder, "pack.json").isFile()) {
                            cursors.add(StickerCursors.buildStickerPackCursor(new StickerPack(new JSONObject(StickerFiles.readFile(folder.getPath(), "pack.json")))));
                        }
                    }
                    return new MergeCursor(cursors.toArray(new Cursor[0]));

                case StickerUriMatcher.URI_METADATA_REQUEST_PACK:

                    // The last segment names the pack folder, so metadata/pack1 reads
                    // filesDir/pack1/pack.json into a one-pack cursor.
                    stickerPack = new StickerPack(
                            new JSONObject(
                                    StickerFiles.readFile(
                                            resolveInFilesDir(pathSegments.get(pathSegments.size() - 1)).getPath(),
                                            "pack.json"
                                    )
                            )
                    );

                    return StickerCursors.buildStickerPackCursor(stickerPack);

                case StickerUriMatcher.URI_STICKERS:

                    // stickers/pack1 reads filesDir/pack1/stickers.json, which must parse as a
                    // JSON array.
                    return StickerCursors.buildStickerCursor(
                            new JSONArray(
                                    StickerFiles.readFile(
                                            resolveInFilesDir(pathSegments.get(pathSegments.size() - 1)).getPath(),
                                            "stickers.json"
                                    )
                            )
                    );

                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);

            }

        } catch (Exception e) {

            // Parse errors, I/O errors, rejected paths and unknown URIs all end here, so the
            // caller receives a null cursor instead of an exception.
            e.printStackTrace();
            return null;

        }

    }


    @Override
    public String getType(Uri uri) {

        // The dir types describe cursors that can hold several rows, and the item type describes
        // the single-pack metadata cursor.
        switch (StickerUriMatcher.getMatcher().match(uri)) {

            case StickerUriMatcher.URI_METADATA_REQUEST_ALL:

                return "vnd.android.cursor.dir/vnd.com.jalneren.stickers.stickercontentprovider.metadata";

            case StickerUriMatcher.URI_METADATA_REQUEST_PACK:

                return "vnd.android.cursor.item/vnd.com.jalneren.stickers.stickercontentprovider.metadata";

            case StickerUriMatcher.URI_STICKERS:

                return "vnd.android.cursor.dir/vnd.com.jalneren.stickers.stickercontentprovider.stickers";

            case StickerUriMatcher.URI_STICKERPACK_TRAY:

                return "image/png";

            case StickerUriMatcher.URI_STICKERPACK_STICKER:

                return "image/webp";

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }

    }


    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // The provider offers no insert, so no URI is returned.
        return null;
    }


    @Override
    public int delete(Uri uri, String s, String[] strings) {
        // Nothing is deleted, and the count returned is -1 rather than a row count.
        return -1;
    }


    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return -1;
    }


}
