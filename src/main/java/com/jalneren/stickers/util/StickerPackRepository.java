package com.jalneren.stickers.util;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.jalneren.stickers.model.Sticker;
import com.jalneren.stickers.model.StickerPack;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerPackRepository {
    /**
     * The API's base address, read at each call from the system property stickers.server.
     */
    private static String server() {
        return System.getProperty("stickers.server", "https://www.stickers.example");
    }

    /**
     * Returns path/identifier, but throws if the identifier's canonical path leaves path. For
     * example, with path /files, "../x" resolves to /x and is rejected, while "a/../b" is
     * accepted. An identifier that resolves to path itself is also accepted.
     */
    private static String packFolder(StickerPack stickerPack, String path) throws IOException {
        String folder = path + "/" + stickerPack.getIdentifier();
        String base = new File(path + "/").getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String target = new File(folder).getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new IOException("Invalid sticker pack identifier: " + stickerPack.getIdentifier());
        }
        return folder;
    }

    public static Drawable downloadTrayIcon(StickerPack stickerPack, String path) throws IOException {
        String folder = packFolder(stickerPack, path);
        File stickerFolder = new File(folder);
        // Creates only the last folder level and ignores the result, so an existing folder is
        // fine. exportStickerPack does the same.
        stickerFolder.mkdir();
        // The icon comes from the first sticker's URL, so a pack with no stickers makes get(0)
        // throw IndexOutOfBoundsException.
        StickerFiles.downloadFile(folder, stickerPack.getTrayImageFile(), server() + "/stickers/api/converter/tray?url=", stickerPack.getStickers().get(0).getUrl());
        Log.d("getStickerPackIcon", "Icon von " + stickerPack.getIdentifier() + " heruntergeladen.");
        // createFromPath returns null if the file cannot be decoded.
        return Drawable.createFromPath(folder + "/" + stickerPack.getTrayImageFile());
    }

    public static List<StickerPack> fetchStickerPacks() throws IOException, JSONException {
        List<StickerPack> stickerPacks = new LinkedList<StickerPack>();

        // Get the data to build the Sticker Packs
        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(server() + "/stickers/api/packs"));
        JSONArray json = new JSONArray(EntityUtils.toString(response.getEntity()));

        for (int i = 0; i < json.length(); i++) {
            JSONObject stickerPack = json.getJSONObject(i);

            // Initialize the Sticker Pack with the data
            StickerPack pack = new StickerPack(stickerPack.getString("id"), stickerPack.getString("name"));
            stickerPacks.add(pack);
            Log.d("getStickerPacks", "StickerPack " + stickerPack.getString("name"));

            // Build the Stickers array
            JSONArray stickers = stickerPack.getJSONArray("stickers");
            for (int j = 0; j < stickers.length(); j++) {
                String url = stickers.getString(j);
                // The file name is the sticker's index, so the third URL becomes 2.webp.
                // Reordering the array therefore renames the files.
                pack.getStickers().add(new Sticker(j + ".webp", url));
                Log.d("getStickerPacks", "StickerPack mit Sticker" + j + ".webp");
            }
        }
        return stickerPacks;
    }

    public static void exportStickerPack(StickerPack stickerPack, String path) throws IOException, JSONException {
        List<Sticker> stickers = stickerPack.getStickers();
        String folder = packFolder(stickerPack, path);
        // FileOutputStream does not create folders, and the tray icon's download may not have made
        // this one yet.
        new File(folder).mkdir();
        StickerFiles.writeFile(folder, "pack.json", stickerPack.toJson().toString());

        JSONArray stickerFileNames = new JSONArray();
        for (int j = 0; j < stickers.size(); j++) {
            Sticker sticker = stickers.get(j);
            StickerFiles.downloadFile(folder, sticker.getFileName(), server() + "/stickers/api/converter/sticker?url=", sticker.getUrl());
            stickerFileNames.put(sticker.getFileName());
        }
        // Written after all downloads, so it lists only names whose files were fetched.
        StickerFiles.writeFile(folder, "stickers.json", stickerFileNames.toString());

        Log.d("getStickerPackIcon", "pack.json und stickers.json von " + stickerPack.getIdentifier() + " geschrieben.");
    }
}
