/*
 * Reads the "pmm.system_tags_config" setting once, when the class is initialised, into a static
 * holder of two string maps. One maps device brand to tag code and the other maps OS major version
 * to tag code. A built-in JSON default applies when the setting is absent. The field is final, so
 * it reflects the setting as it was read at class load.
 */
package com.valdanor.pinduoduo.pmm.systemtags;

import com.google.gson.annotations.SerializedName;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import java.util.Map;

public class SystemTagsUtil {
    public static final SystemTagsConfig config;

    static {
        // The default lists upper-case brand names and major versions 4 to 13, each mapped to a
        // numeric code held as a string.
        String configuration = Configuration.getInstance()
                .getConfiguration("pmm.system_tags_config",
                "{\n    \"device_config\": {\n        \"360\": \"31\",\n        \"OPPO\": \"2\",\n        \"HUAWEI\": \"3\",\n        \"VIVO\": \"1\",\n        \"HONOR\": \"35\",\n        \"REDMI\": \"36\",\n        \"XIAOMI\": \"5\",\n        \"SAMSUNG\": \"6\",\n        \"REALME\": \"37\",\n        \"ONEPLUS\": \"13\",\n        \"MEIZU\": \"8\",\n        \"LENOVO\": \"14\",\n        \"SMARTISAN\": \"12\",\n        \"MEITU\": \"34\",\n        \"NUBIA\": \"21\",\n        \"GIONEE\": \"7\",\n        \"HISENSE\": \"28\",\n        \"ZTE\": \"18\",\n        \"NOKIA\": \"32\",\n        \"DOOV\": \"24\"\n    },\n    \"osV_config\": {\n        \"4\": \"1\",\n        \"5\": \"4\",\n        \"6\": \"2\",\n        \"7\": \"6\",\n        \"8\": \"5\",\n        \"9\": \"54\",\n        \"10\": \"57\",\n        \"11\": \"58\",\n        \"12\": \"59\",\n        \"13\": \"66\"\n    }\n}");
        Logger.i("PddReport.SystemTagsUtil", "parseSystemTagsConfig, systemTagsConfigStr:" + configuration);
        config = JsonUtils.fromJson(configuration, SystemTagsConfig.class);
    }

    public static class SystemTagsConfig {
        /**
         * The device brand's tag code, by upper-case brand ("device_config").
         */
        @SerializedName("device_config")
        public Map<String, String> deviceConfig;

        /**
         * The OS major version's tag code, by major version ("osV_config").
         */
        @SerializedName("osV_config")
        public Map<String, String> osVConfig;
    }

}
