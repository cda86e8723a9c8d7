/*
 * Gson TypeToken subclass that captures List<String>, so Gson keeps the element type when parsing.
 */
package com.valdanor.pinduoduo.commandcenter.json;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StringListTypeToken extends TypeToken<List<String>> {
}
