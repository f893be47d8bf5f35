/*
 * Builds in-memory MatrixCursors: one single-row cursor of pack metadata, and one cursor with a
 * row per sticker file name.
 */
package com.jalneren.stickers.util;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.jalneren.stickers.model.StickerPack;

import org.json.JSONArray;
import org.json.JSONException;

public class StickerCursors {
    public static Cursor buildStickerPackCursor(StickerPack stickerPack) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website", "sticker_pack_license_agreement_website"});
        // RowBuilder.add fills columns left to right, so these calls must stay in the order of the
        // column names above; swapping two calls swaps their values.
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(stickerPack.getIdentifier());
        row.add(stickerPack.getName());
        row.add(stickerPack.getPublisher());
        row.add(stickerPack.getTrayImageFile());
        row.add(stickerPack.getAndroidPlayStoreLink());
        row.add(stickerPack.getIosAppDownloadLink());
        row.add(stickerPack.getPublisherEmail());
        row.add(stickerPack.getPublisherWebsite());
        row.add(stickerPack.getPrivacyPolicyWebsite());
        row.add(stickerPack.getLicenseAgreementWebsite());
        return cursor;
    }

    public static Cursor buildStickerCursor(JSONArray stickers) throws JSONException {
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});

        // An empty array yields a cursor with both columns and no rows.
        for (int j = 0; j < stickers.length(); j++) {
            String file = stickers.getString(j);
            // The second column gets a fresh empty String array for every sticker.
            cursor.addRow(new Object[]{file, new String[0]});
        }
        return cursor;
    }
}
