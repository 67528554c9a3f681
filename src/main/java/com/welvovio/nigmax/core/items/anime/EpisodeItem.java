/*
 * One playable source for an episode: a display title, a link, up to five resolution-specific
 * URLs, and service, translation and direct-link details. getLink falls back to the first URL that
 * is set, starting at 240, and most setters raise the modify flag.
 */
package com.welvovio.nigmax.core.items.anime;

import com.welvovio.nigmax.core.utils.GULinks;

import java.io.Serializable;

public class EpisodeItem implements Serializable {

    /**
     * Each setLinkUrl and setUniq call sets this to whether its own value was non-null, so passing
     * null clears a flag raised earlier.
     */
    private boolean modify;   // Новый или был модифицирован?
    private String title, // Имя эпизода для отображения
            link,
            uniq; // Уникальное значение для создания хеша
    private String url240;
    private String url360;
    private String url480;
    private String url720;
    private String url1080;
    private String service;
    private String translationType;
    private String translator;
    private boolean directLink;

    public String getTitle() {
        return title;
    }

    /**
     * setTitle, setLink, setService and setDirectLink leave modify as it is.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUniq() {
        return uniq;
    }

    public String getUrl240() {
        return url240;
    }

    public String getUrl360() {
        return url360;
    }

    public String getUrl480() {
        return url480;
    }

    public String getUrl720() {
        return url720;
    }

    public String getUrl1080() {
        return url1080;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getTranslationType() {
        return translationType;
    }

    public String getTranslator() {
        return translator;
    }

    public boolean isDirectLink() {
        return directLink;
    }

    public boolean isModify() {
        return modify;
    }

    /**
     * Leaves every field null and modify false.
     */
    public EpisodeItem() {
    }

    /**
     * Marks the new item modified, unlike the no-argument constructor.
     */
    public EpisodeItem(String title, String link) {
        this.title = title;
        this.link = link;
        modify = true;
    }
    /**
     * When link is null, the first non-null URL from 240 up to 1080 is copied into link and kept,
     * so URL setters called later don't change what is returned. With only url480 and url720 set,
     * the result is url480; with none set, it is null.
     */
    public String getLink() {
        if(link == null) {
            if(url240 != null) {
                link = url240;
            } else if(url360 != null) {
                link = url360;
            } else if(url480 != null) {
                link = url480;
            } else if(url720 != null) {
                link = url720;
            } else if(url1080 != null) {
                link = url1080;
            }
        }
        return link;
    }

    public void setUniq(String a) {
        uniq = a;
        modify = uniq != null;
    }

    public void setLinkUrl240(String a) {
        url240 = a;
        modify = url240 != null;
    }

    public void setLinkUrl360(String a) {
        url360 = a;
        modify = url360 != null;
    }

    public void setLinkUrl480(String a) {
        url480 = a;
        modify = url480 != null;
    }

    public void setLinkUrl720(String a) {
        url720 = a;
        modify = url720 != null;
    }

    public void setLinkUrl1080(String a) {
        url1080 = a;
        modify = url1080 != null;
    }

    /**
     * Stores the base URL of value from GULinks.getBaseUrl; null is ignored.
     */
    public void detectService(String value) {
        if(value == null)
            return;

        this.service = GULinks.getBaseUrl(value);
        modify = true;
    }

    /**
     * Null is ignored, so an existing value can't be cleared here.
     */
    public void setTranslationType(String translationType) {
        if (translationType == null)
            return;
        this.translationType = translationType;

        modify = true;
    }

    public void setTranslator(String translator) {
        if(translator == null)
            return;
        this.translator = translator;
        modify = true;
    }

    public void setDirectLink(boolean directLink) {
        this.directLink = directLink;
    }
}
