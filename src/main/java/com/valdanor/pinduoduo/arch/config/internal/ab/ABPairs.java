/*
 * Keeps AB switch entries in a PairsStore and turns each stored JSON string into a supplier. parse
 * decodes the short-keyed JSON into an ABItem and wraps it in an ABItemSupplier bound to this
 * store, and apply looks an entry up by key.
 */
package com.valdanor.pinduoduo.arch.config.internal.ab;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.foundation.function.Function;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import app.platform.arch.config.remote.internal.ab.ABItemSupplier;
import app.platform.arch.config.remote.internal.pairs.PairsStore;

import java.io.Serializable;

public class ABPairs extends PairsStore implements Function {
    public final Supplier<Gson> gsonSupplier;

    public ABPairs(String name, Supplier<Gson> gson) {
        // Passes 512 * 1024, that is 524,288, as the store's size argument.
        super(name, 512 * 1024);
        gsonSupplier = gson;
    }

    @Override public Object apply(Object s) {
        // The argument must be a String; the lookup result, or the null default, is cast to
        // Supplier.
        return (Supplier) lookup((String) s, null);
    }

    /**
     * Malformed JSON is printed and yields null instead of throwing; input that Gson maps to null,
     * such as the literal null, also yields no supplier.
     */
    @Override public Object parse(String s) {
        ABItem item = null;
        try {
            item = gsonSupplier.get().fromJson(s, ABItem.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return item != null ? new ABItemSupplier(this, item) : null;
    }

    public static class ABItem implements Serializable {

        /**
         * The JSON uses one-letter keys k, v, t and h, mapped to key, value, type and reason.
         */
        @SerializedName("k")
        public String key;

        @SerializedName("v")
        public boolean value;

        @SerializedName("t")
        public int type;

        @SerializedName("h")
        public String reason;

        @Override public String toString() {
            return "ABItem{" +
                    "key='" + key + '\'' +
                    ", value=" + value +
                    ", type=" + type +
                    ", reason=" + reason +
                    '}';
        }
    }
}
