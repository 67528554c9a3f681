package com.welvovio.nephila.core.items.model;

import defpackage.JsonObject;
import defpackage.JsonUtils;

import lombok.Getter;

@Getter
public class ParserAuthor {

    private String name;
    private String email;
    private boolean allowContact;

    public ParserAuthor(JsonObject root) {
        name = JsonUtils.getString(root, "name");
        email = JsonUtils.getString(root, "email");
        allowContact = JsonUtils.getBoolean(root, "allow_contact", true);
    }

    /**
     * Returns null both for null input and for any value that is not a JsonObject, such as a
     * string or an array.
     */
    public static ParserAuthor createAuthor(Object valueAuthor) {
        ParserAuthor result = null;
        if (valueAuthor == null) {
            return null;
        } else if (valueAuthor instanceof JsonObject) {
            result = new ParserAuthor((JsonObject) valueAuthor);
        }

        return result;
    }

}
