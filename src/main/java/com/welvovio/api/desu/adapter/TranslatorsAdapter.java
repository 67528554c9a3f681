/*
 * Gson deserializer used by Manga's translators field that turns a JSON array into a list of
 * Translators and any other JSON shape into an empty list instead of a parse error.
 */
package com.welvovio.api.desu.adapter;

import com.welvovio.api.desu.model.details.Translators;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import defpackage.NullChecks;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class TranslatorsAdapter implements JsonDeserializer<List<? extends Translators>> {

    @Override
    public List<Translators> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext jsc) {
        NullChecks.checkParameter(json, "json");
        NullChecks.checkParameter(typeOfT, "typeOfT");
        NullChecks.checkParameter(jsc, "jsc");
        List<Translators> result;
        // Anything other than a JSON array yields an empty list
        if (json.isJsonArray()) {
            // Delegates to the context with the declared field type, so Gson's normal list
            // handling builds each element.
            Object deserialized = jsc.deserialize(json, typeOfT);
            NullChecks.checkExpression(deserialized, "jsc.deserialize(json, typeOfT)");
            result = (List) deserialized;
        } else {
            // A fresh mutable list, for example when an object or a string arrives where the array
            // was expected.
            result = new ArrayList<>();
        }

        return result;
    }
}
