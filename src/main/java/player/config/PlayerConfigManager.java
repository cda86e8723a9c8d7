/*
 * Turns JSON player settings into PlayerOption lists and keeps them per sub-business name.
 * parseOptions picks a section by video type, and parseSubBusinessOptions picks one by
 * sub-business name. Both hand the chosen object to parseOptionObject, which appends to a list the
 * caller supplies. addOptions files the result under the config key and the sub-business name, and
 * registerListener subscribes to each config key once.
 */
package player.config;

import androidx.annotation.NonNull;

import com.media.tronplayer.TronMediaPlayer;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.shell.ExpConfigService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放器配置管理类
 */
public class PlayerConfigManager {

    public static volatile PlayerConfigManager instance;

    /**
     * 配置 key 与子业务名的映射关系
     */
    public final Map<String, List<String>>                 keyToOptionNames;
    /**
     * 按子业务名缓存的 PlayerOption
     */
    public final Map<String, List<PlayerOption>>           optionsByName;
    /**
     * Options registered per config key; a key present here is not registered again.
     */
    public final Map<String, ExpConfigService.ExpOptions>  listenerByKey;
    public final ReentrantLock                             lock;

    /**
     * 构造方法
     */
    public PlayerConfigManager() {
        this.keyToOptionNames   = new ConcurrentHashMap<>();
        this.optionsByName      = new ConcurrentHashMap<>();
        this.listenerByKey      = new ConcurrentHashMap<>();
        this.lock               = new ReentrantLock();
    }

    public final List<PlayerOption> parseOptions(String setting, int videoType) throws JSONException {
        List<PlayerOption> paramHolders = new ArrayList<>();
        // A malformed setting string throws JSONException from here to the caller.
        JSONObject rootNode = new JSONObject(setting);
        String settingKey = null;
        // Video types 0 and 2 share the live section, 1 uses the video section and 3 the audio
        // section; any other type leaves settingKey null.
        switch (videoType) {
            case 0:
            case 2: {
                settingKey = "live_common_setting";
                break;
            }
            case 1: {
                settingKey = "video_common_setting";
                break;
            }
            case 3: {
                settingKey = "audio_common_setting";
                break;
            }
        }

        parseOptionObject(rootNode.optJSONObject(settingKey), paramHolders);
        return paramHolders;
    }

    public final List<PlayerOption> parseOptionObject(JSONObject rootNode, List<PlayerOption> paramHolders) {
        // A missing section returns the list unchanged, so callers get an empty list rather than
        // null.
        if (rootNode == null) {
            return paramHolders;
        }

        Iterator<String> iterator = rootNode.keys();
        while (iterator.hasNext()) {
            String k0 = iterator.next();
            // Keys must split on underscores into exactly three parts: the first names the option
            // category, the third the value type, and the middle one is ignored. For example,
            // codec_x_int with {"a":2} adds PlayerOption("a", OPT_CATEGORY_CODEC, 2). Keys with
            // more or fewer parts, and values that are not objects, are skipped.
            String[] frags = k0.split("_");
            // An unknown category name keeps category 0; swr maps to 5 directly.
            int category = 0;
            JSONObject v0 = rootNode.optJSONObject(k0);
            if (frags.length == 3) {
                String optionType = frags[0];
                String paramType = frags[2];
                if (v0 != null) {
                    switch (optionType) {
                        case "player" :{ category = TronMediaPlayer.OPT_CATEGORY_PLAYER; break; }
                        case "codec" : { category = TronMediaPlayer.OPT_CATEGORY_CODEC; break; }
                        case "format" : { category = TronMediaPlayer.OPT_CATEGORY_FORMAT; break; }
                        case "sws" : { category = TronMediaPlayer.OPT_CATEGORY_SWS; break; }
                        case "swr" : {category = 5; break;}
                    }

                    Iterator<String> dis = v0.keys();
                    while (dis.hasNext()) {
                        String paramName = dis.next();
                        PlayerOption paramHolder = null;
                        switch (paramType) {
                            case "int" : {
                                // optInt gives 0 for a missing or non-numeric value, and the
                                // result is widened to long for the PlayerOption.
                                long value = v0.optInt(paramName);
                                paramHolder = new PlayerOption(paramName, category, value);
                                break;
                            }
                            case "float" : {
                                float f = (float) v0.optDouble(paramName);
                                paramHolder = new PlayerOption(paramName, category, f);
                                break;
                            }
                            case "string" : {
                                String strValue = v0.optString(paramName);
                                paramHolder = new PlayerOption(paramName, category, strValue);
                                break;
                            }
                            default:
                                break;
                        }
                        // For any other type suffix paramHolder stays null, and that null is still
                        // added to the list.
                        paramHolders.add(paramHolder);
                    }
                }
            }
        }
        return paramHolders;
    }

    public final List<PlayerOption> parseSubBusinessOptions(String configJson, String subBusinessName) throws JSONException {
        List<PlayerOption> paramHolders = new ArrayList<>();
        // Names are reduced to a known token by substring, checked in this order, so
        // home_next_video_tab becomes next_video; other names are kept as given.
        if (subBusinessName.contains("first_video")) {
            subBusinessName = "first_video";
        } else if (subBusinessName.contains("next_video")) {
            subBusinessName = "next_video";
        } else if (subBusinessName.contains("music_pict")) {
            subBusinessName = "music_pict";
        }
        JSONObject rootNode = new JSONObject(configJson);
        JSONObject sbList = rootNode.optJSONObject("sub_business_list");
        if (sbList != null) {
            // An exact match wins; otherwise the * entry serves as the default, and with neither
            // the list stays empty.
            if (sbList.has(subBusinessName)) {
                parseOptionObject(sbList.optJSONObject(subBusinessName), paramHolders);
            } else if (sbList.has("*")) {
                parseOptionObject(sbList.optJSONObject("*"), paramHolders);
            }
        }
        return paramHolders;
    }

    public final void addOptions(List<PlayerOption> options, ConfigItem configEntry, String sbName) {
        // Records sbName under the config key once, so repeated calls do not duplicate names,
        // while the options for sbName are replaced by the latest list.
        List<String> names = keyToOptionNames.get(configEntry.getKey());
        if (names == null) {
            names = new ArrayList<>();
            names.add(sbName);
        } else if (!names.contains(sbName)) {
            names.add(sbName);
        }
        keyToOptionNames.put(configEntry.getKey(), names);
        optionsByName.put(sbName, options);
    }

    public final void registerListener(ConfigItem configEntry) {
        // Registers at most once per key; a failed registration is not recorded, so the next call
        // tries again.
        if (!listenerByKey.containsKey(configEntry.getKey())) {
            // Both callbacks are empty, so a value appearing or disappearing later changes nothing
            // in the stored options.
            ExpConfigService.ExpOptions options = new ExpConfigService.ExpOptions() {

                @Override
                public void onAppear(@NonNull String key, @NonNull ExpConfigService.ExpValue value) {

                }

                @Override
                public void onDisappear(@NonNull String key) {

                }
            };
            boolean register = configEntry.register(false, options);
            if (register) {
                PlayerLogger.i("PlayerConfigManager", "", "[registerListener] success, configKey: "
                        + configEntry.getKey());
                listenerByKey.put(configEntry.getKey(), options);
            } else {
                PlayerLogger.i("PlayerConfigManager", "", "[registerListener] fail, configKey: "
                        + configEntry.getKey());
            }
        }
    }

}
