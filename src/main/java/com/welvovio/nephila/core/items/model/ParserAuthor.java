package com.welvovio.nephila.core.items.model;

import com.welvovio.nigmax.core.items.helpers.JSONHelper;

import lombok.Getter;

import org.json2.JSONObject;

@Getter
public class ParserAuthor {

    private String name;
    private String email;
    private boolean allowContact;

    public ParserAuthor(JSONObject root) {
        name = JSONHelper.getStringSafe(root, "name");
        email = JSONHelper.getStringSafe(root, "email");
        allowContact = JSONHelper.getBooleanSafe(root, "allow_contact", true);
    }

    /**
     * Returns null both for null input and for any value that is not a JSONObject, such as a
     * string or an array.
     */
    public static ParserAuthor createAuthor(Object valueAuthor) {
        ParserAuthor result = null;
        if (valueAuthor == null) {
            return null;
        } else if (valueAuthor instanceof JSONObject) {
            result = new ParserAuthor((JSONObject) valueAuthor);
        }

        return result;
    }

}
