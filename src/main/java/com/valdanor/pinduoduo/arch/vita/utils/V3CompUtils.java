/*
 * Decides which components use the v3 path, based on the JSON config
 * component.comp_v3_migrate_key_map. The list is the config's v3_components plus each
 * v3_gray_components key whose experiment value parses as true. It is built on the first call
 * after the config center reports an update in this process, and a listener rebuilds it whenever
 * that config changes.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V3CompUtils {

    private static final String V3_COMP_LIST_CONFIG = "component.comp_v3_migrate_key_map";

    @NonNull
    private static List<String> v3CompList = new ArrayList<>();

    private static boolean hasInit = false;

    @Keep
    public static class V3CompGrayModel{

        @SerializedName("v3_gray_components")
        @NonNull
        private Map<String, String> grayComps = new HashMap<>();

        @SerializedName("v3_components")
        @NonNull
        private List<String> v3Comps = new ArrayList<>();

        @NonNull
        public Map<String, String> getGrayComps() {
            return grayComps;
        }

        @NonNull
        public List<String> getV3Comps() {
            return v3Comps;
        }
    }

    private static void initV3CompList() {
        // Example: {"v3_components":["a"],"v3_gray_components":{"b":"exp_b"}} gives [a, b] when
        // exp_b is "true". When exp_b is missing, the default "false" applies and the result is
        // [a].
        String config = VitaContext.getConfigCenter().getConfiguration(V3_COMP_LIST_CONFIG, "");
        V3CompGrayModel model = JsonUtils.fromJson(config, V3CompGrayModel.class);
        if (model == null) {
            // A config that yields no model leaves an empty list, so no component hits v3.
            v3CompList = new ArrayList<>();
            return;
        }

        List<String> list = new ArrayList<>(model.getV3Comps());
        for (String comp : model.getGrayComps().keySet()) {
            String expValue = VitaContext.getConfigCenter().getExpValue(model.getGrayComps().get(comp), "false");
            if(Boolean.parseBoolean(expValue)) {
                list.add(comp);
            }
        }
        v3CompList = list;
    }

    public static boolean isCompHitV3(String comp) {
        List<String> list = provideV3CompList();
        // Null means the config has not been updated in this process yet, and the answer is then
        // false.
        if (list == null) {
            return false;
        }
        return list.contains(comp);
    }


    /**
     * 动态拉取最新的v3 的包名和对应的灰度值
     * v3灰度列表 = v3的灰度列表 + v3的原有包名列表
     *
     * @return 当前可以走v3的白名单列表
     */
    @Nullable
    public static List<String> provideV3CompList() {
        if(!ConfigUtils.hasConfigUpdatedInProcess()) {
            return null;
        }
        // Building the list and registering the listener happen once per process, guarded by
        // hasInit.
        if (!hasInit) {
            initV3CompList();
            VitaContext
                    .getConfigCenter()
                    .registerConfigListener(
                            V3_COMP_LIST_CONFIG,
                            false,
                            (String k,  String v) -> initV3CompList()
                    );
            hasInit = true;
        }
        // Hands out a copy so callers cannot change the cached list.
        return new ArrayList<>(v3CompList);
    }
}
