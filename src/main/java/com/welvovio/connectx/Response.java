/*
 * Wraps the outcome of an HTTP call, held in an HttpURLConnection and a body stream, and reads the
 * body as text, as JSON, or into files and streams with optional progress. Subclasses supply
 * execute() and the status and header accessors that the helpers here build on. getInputEncoding
 * runs execute() before returning the stream, and the save methods get the body through it.
 * asString and the JSON helpers read the stream as it already stands, and asString closes it when
 * done.
 */
package com.welvovio.connectx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json2.JSONException;
import org.json2.JSONObject;

public abstract class Response {

    static final String ACCEPT_RANGES = "Accept-Ranges";
    static final String ACCESS_CONTROL_ALLOW_ORIGIN = "Access-Control-Allow-Origin";
    static final String AGE = "Age";
    static final String SERVER = "Server";

    static final String LAST_MODIFIED = "Last-Modified";
    static final String SET_COOKIE = "Set-Cookie";

    static final String CONTENT_LENGTH = "Content-Length";
    static final String CONTENT_TYPE = "Content-Type";

    static final String EXPIRES = "Expires";
    static final String DATE = "Date";

    /**
     * Receives the bytes done so far and the expected total; save(OutputStream, ...) offsets both
     * by the range start.
     */
    public interface OnDownloadListener {
        void onDownload(long byteDownloaded, long byteTotal);
    }

    public static class ContentRangeStruct {

        public long start; // in bytes
        public long end; // in bytes
        public long length; // in bytes

        public ContentRangeStruct() {
        }

        @Override
        public String toString() {
            StringBuilder contentRange = new StringBuilder("bytes ");
            // Negative fields are left out: start 0, end 99 and length -1 give "bytes 0-99/".
            if (start >= 0) contentRange.append(start);
            contentRange.append("-");
            if (end >= 0) contentRange.append(end);
            contentRange.append("/");
            if (length >= 0) contentRange.append(length);
            return contentRange.toString();
        }

    }

    /**
     * True when the request asked for a byte range; saveAuto then appends to an existing file.
     */
    final boolean rangeRequest;
    /**
     * Used directly by downloadFile and getRedirectedUrl, so it must be set before they are
     * called.
     */
    HttpURLConnection respConn;
    /**
     * Body stream returned by getInputEncoding after execute() and read by asString.
     */
    InputStream in;

    protected Response(boolean rangeRequest) {
        this.rangeRequest = rangeRequest;
    }

    abstract Response execute() throws IOException;

    public abstract StringBuilder getSetCookies();
    public abstract String getSetCookie(String name);
    public abstract StringBuilder getHeader(String header);
    public abstract String getHeaderFirst(String header);
    public abstract int getCode() throws IOException;

    public abstract int getContentLength();
    public abstract String getContentType();

    public abstract long getExpires();
    public abstract long getLastModified();
    public abstract long getDate();

    public String getSetCookiesAsString() {
        StringBuilder stringBuilder =  getSetCookies();
        return stringBuilder == null ? null : stringBuilder.toString();
    }

    /**
     * For example, "bytes 0-99/1000" gives start 0, end 99 and length 1000; the unsatisfied form,
     * a star in place of the range, gives start and end -1. Returns null when the header or its '/'
     * is missing. -1 is passed as the fallback for each number.
     */
    public ContentRangeStruct getContentRange() {
        String contentRange = getHeaderFirst("Content-Range");
        if (contentRange == null) return null;
        // Without a space, indexOf gives -1, so the range text starts at index 0.
        int rangeStart = contentRange.indexOf(' ') + 1;
        int rangeEnd = contentRange.lastIndexOf('/');
        if (rangeEnd < 0) return null;

        ContentRangeStruct crs = new ContentRangeStruct();
        // The text after the last '/' is the total length, such as "1000" or "*".
        crs.length = Utils.getLongDef(contentRange.substring(rangeEnd + 1), -1);

        // Cuts out the range part between the space and the '/', such as "0-99", and then reuses
        // rangeStart for the position of its '-'.
        contentRange = contentRange.substring(rangeStart, rangeEnd);
        rangeStart = contentRange.indexOf('-');

        // Math.max keeps substring from throwing when no '-' is found; in that case end is parsed
        // from the whole range text.
        crs.start = Utils.getLongDef(contentRange.substring(0, Math.max(rangeStart, 0)), -1);
        crs.end = Utils.getLongDef(contentRange.substring(rangeStart + 1), -1);

        return crs;
    }

    public String getAcceptRanges() { return getHeaderFirst(ACCEPT_RANGES); }
    public String getAccessControlAllowOrigin() { return getHeaderFirst(ACCESS_CONTROL_ALLOW_ORIGIN); }
    public String getAge() { return getHeaderFirst(AGE); }
    public String getServer() { return getHeaderFirst(SERVER); }

    public boolean isOk() throws IOException {
        int responseCode = getCode();
        return responseCode >= 200 && responseCode < 300;
    }

    public boolean isPartialContent() throws IOException {
        return getCode() == HttpURLConnection.HTTP_PARTIAL;
    }

    /**
     * True for a 206 status, or when either Accept-Ranges or Content-Range passes
     * Utils.isNotEmpty, so a 200 status can also count.
     */
    public boolean isRangeContent() throws IOException {
        boolean partialContent = isPartialContent();
        String acceptRanges = getHeaderFirst(ACCEPT_RANGES);
        String contentRange = getHeaderFirst("Content-Range");
        return  (
                partialContent ||
                        Utils.isNotEmpty(acceptRanges) ||
                        Utils.isNotEmpty(contentRange)
        );
    }

    public boolean isRedirect() throws IOException {
        int responseCode = getCode();
        return responseCode >= 300 && responseCode < 400;
    }

    /**
     * Each call runs execute() again before returning in.
     */
    public InputStream getInputEncoding() throws IOException {
        execute();
        return in;
    }

    /**
     * Decodes with the platform default charset in 512-char chunks. Returns an empty builder when
     * in is null, and closes in afterwards either way.
     */
    public StringBuilder asString() throws IOException {
        StringBuilder text = new StringBuilder();
        InputStreamReader is = null;
        BufferedReader bufferedReader = null;
        try {
            if(in != null) {
                char[] b = new char[512];
                is = new InputStreamReader(in);
                bufferedReader = new BufferedReader(is);
                int bytesRead;
                while ((bytesRead = bufferedReader.read(b)) >= 0) {
                    text.append(b, 0, bytesRead);
                }
            }
        } finally {
            IOUtils.closeQuietly(is, bufferedReader, in);
        }
        return text;
    }

    public URL getRedirectedUrl() throws IOException {
        return respConn.getURL();
    }

    /**
     * Returns null without reading the body for any status outside 200-299.
     */
    public StringBuilder asStringIfOk() throws IOException {
        if(isOk()) {
            return asString();
        } else {
            return null;
        }
    }

    /**
     * Reads the entire body through asString, so in must already be set; throws JSONException if
     * the text is not a JSON object.
     */
    public JSONObject asJson() throws JSONException, IOException {
        return new JSONObject(asString().toString());
    }

    public JSONObject asJsonIfOk() throws JSONException, IOException {
        if(isOk()) {
            return asJson();
        } else {
            return null;
        }
    }

    public boolean downloadFile(String url) throws IOException {
        if (respConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            String disposition = respConn.getHeaderField("Content-Disposition");
            String contentType = respConn.getContentType();
            int contentLength = respConn.getContentLength();

            String fileName = "";

            if (disposition != null) {
                int index = disposition.indexOf("filename=");
                if (index > 0) {
                    fileName = disposition.substring(index + 9).replace("\"", "");
                }
            } else {
                fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
            }

            try (InputStream inputStream = respConn.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(fileName)) {

                int bytesRead;
                byte[] buffer = new byte[4096];

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public long save(String filePath, boolean overwrite) {
        return save(filePath, overwrite, null);
    }

    /**
     * An existing file is left alone and -1 is returned unless overwrite is set. Otherwise the
     * file is always truncated, because true is passed on as overwrite.
     */
    public long save(String filePath, boolean overwrite, OnDownloadListener onDownloadListener) {
        File file = new File(filePath);
        if (!file.exists() || overwrite) {
            return save(file, true, onDownloadListener);
        }
        return -1;
    }

    public long save(File file, boolean overwrite) {
        return save(file, overwrite, null);
    }

    /**
     * Appends only when the file exists and this was a range request, so a ranged body continues
     * the existing bytes; otherwise the file is rewritten. save(OutputStream, ...) closes the
     * stream.
     */
    public long saveAuto(File file) {
        try {
            return save(new FileOutputStream(file, file.exists() && rangeRequest), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The output stream is opened with append set to !overwrite, so false appends to the file
     * rather than refusing as the String overload does. Returns -1 when the file cannot be opened.
     */
    public long save(File file, boolean overwrite, OnDownloadListener onDownloadListener) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file, !overwrite);
            return save(outputStream, onDownloadListener);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Runs the request through getInputEncoding and returns the byte count from Utils.copy.
     * Returns -1 when there is no body or an IOException occurs, and os is passed to
     * Utils.closeQuietly in every case.
     */
    public long save(OutputStream os, OnDownloadListener onDownloadListener) {
        long size;
        try {
            InputStream is = getInputEncoding();
            if (is == null) return -1;

            Utils.OnBatchCopyListener onBatchCopyListener = null;
            if (onDownloadListener != null) {
                ContentRangeStruct contentRange = getContentRange();
                // Progress counts from the range start. With Content-Range "bytes 500-999/1000"
                // and getContentLength giving 500, start is 500 and the total is 1000, so a copied
                // count of 100 is reported as 600 of 1000. The -1 start of an unsatisfied range is
                // clamped to 0.
                final long start = contentRange != null ? Math.max(contentRange.start, 0) : 0;
                final long totalSize = start + getContentLength();

                onBatchCopyListener = new Utils.OnBatchCopyListener() {
                    @Override
                    public void onCopy(long byteCopied) {
                        onDownloadListener.onDownload(start + byteCopied, totalSize);
                    }
                };
            }

            size = Utils.copy(is, os, onBatchCopyListener);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            Utils.closeQuietly(os);
        }
        return size;
    }

}
