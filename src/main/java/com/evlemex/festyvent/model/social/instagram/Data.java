/*
 * Maps one media item onto SocialItem with the icon key "instagram" and the type SOCIAL. The
 * nested classes mirror the item's JSON objects.
 */
package com.evlemex.festyvent.model.social.instagram;

import com.evlemex.festyvent.model.social.SocialItem;

import java.util.Date;

/**
 * One Instagram media item: id, created_time (seconds since 1970, as text), link,
 * caption {text}, images {standard_resolution {url}}, comments {count}.
 */
public class Data implements SocialItem {

    private String id;
    private String created_time;
    private String link;
    private Caption caption;
    private ImageSet images;
    private Comments comments;

    static class Caption {
        String text;
    }

    static class ImageSet {
        Image standard_resolution;
    }

    static class Image {
        String url;
    }

    @Override
    public long getStableId() {
        // The int hash of the id widened to long; ids with equal hashes collide, and a null id
        // throws.
        return id.hashCode();
    }

    @Override
    public String getText() {
        // An item without a caption has no text, so this returns null.
        return caption != null ? caption.text : null;
    }

    @Override
    public String getImage() {
        // Has no null checks, so images and standard_resolution must both be present.
        return images.standard_resolution.url;
    }

    @Override
    public String getIcon() {
        return "instagram";
    }

    @Override
    public Date getDate() {
        // created_time is whole seconds as text, so it is multiplied by 1000 for Date's
        // milliseconds; for example "120" gives 120000. Null or non-numeric text throws.
        return new Date(Long.parseLong(created_time) * 1000);
    }

    @Override
    public String getUrl() {
        return link;
    }

    @Override
    public String getHandle() {
        return null;
    }

    @Override
    public ViewTypes getType() {
        return ViewTypes.SOCIAL;
    }
}
