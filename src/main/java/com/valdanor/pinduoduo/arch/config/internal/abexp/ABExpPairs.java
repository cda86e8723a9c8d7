/*
 * Keeps AB experiment entries in a PairsStore and decodes each stored JSON string into a
 * PairResult with the supplied Gson. MonicaProtocol pairs a version string with a map of tagged
 * page lists, and its copy method builds a new protocol over a fresh map.
 */
package com.valdanor.pinduoduo.arch.config.internal.abexp;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import app.platform.arch.base.log.util.CoroutineUtils;
import app.platform.arch.config.remote.internal.pairs.PairsStore;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ABExpPairs extends PairsStore {
    public static class PairMarker {
    }

    public static class PairResult {
        public PairMarker source;
        public int kind;

        public PairResult(PairMarker source) {
            this.source = source;
            this.kind = 1;
        }


        public PairResult(List<String> str) {
            this.kind = 2;
        }

    }

    public final Supplier<Gson> gsonSupplier;

    public static class ProtocolContent implements Serializable {

        public String tag;

        public List<String> pageSnList;
    }

    public ABExpPairs(String name, Supplier<Gson> gsonSupplier) {
        // 4 << 20 is 4 × 1,048,576 = 4,194,304, eight times ABPairs' 524,288.
        super(name, 4 << 20);
        CoroutineUtils.tagLogger("RemoteConfig.ABExpPairs");
        new MonicaProtocol();
        this.gsonSupplier = gsonSupplier;
    }


    public static class MonicaProtocol implements Serializable {

        public String version;

        public Map<String, ABExpPairs.ProtocolContent> content;

        public MonicaProtocol() {
            this.version = "";
        }

        public static ABExpPairs.MonicaProtocol copy(ABExpPairs.MonicaProtocol protocol) {

            ABExpPairs.MonicaProtocol out = new ABExpPairs.MonicaProtocol();
            out.version = protocol.version;

            if (protocol.content != null) {
                // The copy is shallow: ProtocolContent objects are shared with the source.
                // ConcurrentHashMap rejects null keys and values, so the source map must hold
                // none; a null source content leaves the copy's content null.
                out.content = new ConcurrentHashMap<>(protocol.content.size());
                out.content.putAll(protocol.content);
            }
            return out;
        }
    }


    @Override
    @Nullable
    public Object parse(String s) {
        PairResult pairResult = null;
        try {
            // Gson fills source and kind from the JSON fields; malformed input is printed and
            // yields null.
            pairResult = gsonSupplier.get().fromJson(s, PairResult.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return pairResult;
    }
}
