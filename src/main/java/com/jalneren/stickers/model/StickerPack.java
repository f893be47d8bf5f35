/*
 * Models a sticker pack whose identifier and name vary per instance, given directly or read from
 * the JSON keys "identifier" and "name"; every other metadata field is a fixed value shared by all
 * packs. Callers add stickers through the list that getStickers returns.
 */
package com.jalneren.stickers.model;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerPack {

    private final String identifier;
    private final String name;
    private final String trayImageFile = "tray.png";
    private final String iosAppDownloadLink = "";
    private final String androidPlayStoreLink = "https://play.google.com/store/apps/details?id=com.example.stickers";
    private final String publisher = "examplepublisher";
    private final String publisherEmail = "hi@stickers.example";
    private final String publisherWebsite = "https://www.stickers.example";
    private final String privacyPolicyWebsite = "https://www.stickers.example/disclosure";
    private final String licenseAgreementWebsite = "https://www.stickers.example/disclosure";
    /**
     * getStickers hands out this list itself, not a copy, so callers fill it by adding to it; it
     * starts empty.
     */
    private final List<Sticker> stickers = new LinkedList<Sticker>();

    public StickerPack(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    /**
     * Throws JSONException if either key is absent; the pack starts with no stickers.
     */
    public StickerPack(JSONObject stickerPack) throws JSONException {
        identifier = stickerPack.getString("identifier");
        name = stickerPack.getString("name");
    }

    /**
     * Writes only identifier and name, e.g. {"identifier":"p1","name":"Cats"}; reading that back
     * through the JSON constructor gives a pack with no stickers.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject stickerPack = new JSONObject();
        stickerPack.put("identifier", identifier);
        stickerPack.put("name", name);
        return stickerPack;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getTrayImageFile() {
        return trayImageFile;
    }

    public String getIosAppDownloadLink() {
        return iosAppDownloadLink;
    }

    public String getAndroidPlayStoreLink() {
        return androidPlayStoreLink;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getPublisherEmail() {
        return publisherEmail;
    }

    public String getPublisherWebsite() {
        return publisherWebsite;
    }

    public String getPrivacyPolicyWebsite() {
        return privacyPolicyWebsite;
    }

    public String getLicenseAgreementWebsite() {
        return licenseAgreementWebsite;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
