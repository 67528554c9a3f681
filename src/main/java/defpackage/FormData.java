package defpackage;

import com.welvovio.nigmax.core.parser.engine.AuthorizationComplete;

import org.json2.JSONObject;

/**
 * A filter's form data: named form values, fixed or typed, the same kind as a parser's sign-in values.
 */
public class FormData {

    public static class Entry extends AuthorizationComplete.AuthValue {

        public Entry(String name, String value) {
            super(name, value);
        }

        public Entry(String name, JSONObject json) {
            super(name, json);
        }
    }
}
