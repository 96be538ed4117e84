// Stand-in for the maker's JSON library: JSON of every instance field through Gson, @TserializedName giving the name.
package com.transsion.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.transsion.common.log.CS;
import com.transsion.json.annotations.TserializedName;

import java.lang.reflect.Modifier;

public class Tson {
    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC)
            .disableHtmlEscaping()
            .setFieldNamingStrategy(field -> {
                TserializedName name = field.getAnnotation(TserializedName.class);
                return name != null && !name.value().isEmpty() ? name.value() : field.getName();
            })
            .create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    // null, "" and "null" read as null, and so does JSON that does not fit the class.
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (json == null || json.isEmpty() || "null".equals(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            CS.log.e("Tson", "fromJson " + classOfT.getName() + ": " + e.getMessage());
            return null;
        }
    }
}
