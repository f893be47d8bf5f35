/*
 * Holds a sticker's file name and source URL, set in the constructor and only read afterwards.
 */
package com.jalneren.stickers.model;

public class Sticker {
    private String fileName;
    private String url;
    public Sticker(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }
    public String getUrl() {
        return url;
    }
}
