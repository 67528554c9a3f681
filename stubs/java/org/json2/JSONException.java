// Stand-in for the org.json2 library (not served): JSON-java under another package, handing on to the
// platform's org.json. Its JSONException is unchecked, as the callers need.
package org.json2;

public class JSONException extends RuntimeException {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
