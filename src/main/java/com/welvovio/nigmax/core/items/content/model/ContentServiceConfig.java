package com.welvovio.nigmax.core.items.content.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What a video host's parse is given by the anime parser: the headers to load the host page with,
 * the headers the video links want, the strings a WebView intercepted, and the form-data tag.
 */
public class ContentServiceConfig {
    private String formDataTag;
    private ArrayList<String> parserLinks = new ArrayList<>();
    private HashMap<String, String> headers = new HashMap<>();
    private HashMap<String, String> videoHeaders = new HashMap<>();

    public String getFormDataTag() {
        return formDataTag;
    }

    public void setFormDataTag(String formDataTag) {
        this.formDataTag = formDataTag;
    }

    public ArrayList<String> getParserLinks() {
        return parserLinks;
    }

    public void setParserLinks(ArrayList<String> parserLinks) {
        this.parserLinks = parserLinks;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public HashMap<String, String> getVideoHeaders() {
        return videoHeaders;
    }

    public void setVideoHeaders(HashMap<String, String> videoHeaders) {
        this.videoHeaders = videoHeaders;
    }
}
