/*
 * Room type converter that stores a List<String> as one JSON string column and reads it back; a
 * null list is stored as null.
 */
package com.valdanor.pinduoduo.arch.vita.database;

import androidx.room.TypeConverter;

import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import java.util.List;

public class StringListConverter {

    @TypeConverter
    public String listToString(List<String> list) {
        return list == null ? null : JsonUtils.toJson(list);
    }

    @TypeConverter
    public List<String> stringToList(String string) {
        return JsonUtils.fromJsonList(string, String.class);
    }

}
