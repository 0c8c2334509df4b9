/*
 * Common view of a feed entry, whether a tweet or a month divider: a stable id, text, image, icon,
 * date, link, author handle and a view type.
 */
package com.evlemex.festyvent.model.social;

import java.util.Date;

public interface SocialItem {
    public long getStableId();
    public String getText();
    public String getImage();
    public String getIcon();
    public Date getDate();
    public String getUrl();
    public String getHandle();
    public enum ViewTypes {
        /**
         * Each constant carries a fixed int from 0 to 3, which getValue returns.
         */
        AD (0), MONTH (1), SOCIAL (2), ADMOB (3);
        private final int value;
        private ViewTypes(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    };
    public ViewTypes getType();
};
