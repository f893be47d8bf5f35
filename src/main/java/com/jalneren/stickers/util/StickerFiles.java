/*
 * Reads and writes whole files as strings and saves a download fetched through a converter
 * endpoint. Each path is the folder plus "/" plus the name, and the folder must already exist,
 * since FileOutputStream does not create it.
 */
package com.jalneren.stickers.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class StickerFiles {
    public static String readFile(String path, String fileName) throws IOException {
        File file = new File(path + "/" + fileName);
        // The buffer is sized to the file's whole length, so the file is held in memory at once.
        byte[] data = new byte[(int) file.length()];
        FileInputStream stream = new FileInputStream(file);
        stream.read(data);
        stream.close();
        String content = new String(data, "UTF-8");
        Log.d("readJSON", "Datei " + file.toString() + " wurde gelesen: " + content);
        return content;
    }

    public static void writeFile(String path, String fileName, String content) throws IOException {
        // false truncates, so rewriting with shorter content leaves none of the old bytes behind.
        FileOutputStream stream = new FileOutputStream(path + "/" + fileName, false);
        // getBytes uses the platform default charset, which on Android is UTF-8, matching
        // readFile's decoding.
        stream.write(content.getBytes());
        stream.close();
        Log.d("downloadSticker", "Datei " + path + "/" + fileName + " wurde gespeichert.");
    }

    public static void downloadFile(String path, String fileName, String converter, String url) throws IOException {
        // The request URL is the converter prefix followed by url, encoded as a query value. The
        // whole body is held in memory, and the file is only opened once it has arrived.
        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(converter + URLEncoder.encode(url, "UTF-8")));
        // Any status but 200, even another 2xx such as 204, throws before the file is opened, so a
        // file from an earlier download stays as it was.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
        }
        byte[] file = EntityUtils.toByteArray(response.getEntity());
        FileOutputStream output = new FileOutputStream(path + "/" + fileName, false);
        output.write(file);
        output.close();
        Log.d("downloadSticker", "Sticker " + path + "/" + fileName + " wurde gespeichert.");
    }
}
