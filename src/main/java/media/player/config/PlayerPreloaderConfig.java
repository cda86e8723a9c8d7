/*
 * Builds a config lookup key from the app id, the name `PapmUtils` gives for the live type, and an
 * optional template id.
 */
package media.player.config;

import app.obtedor.util.PapmUtils;
import app.util.StringHelper;

/**
 * 配置信息
 */
public class PlayerPreloaderConfig {

    public static final String TYPE = "b";


    /**
     * A null templateId adds nothing, so the key then ends in player_preloader_config.
     */
    public static String buildKey(String appId, int liveType, String templateId) {
        return StringHelper.builderFrom(appId)
                .append(PapmUtils.getLiveTypeName(liveType) + ".")
                .append("player_preloader_config").append(templateId == null ? "" : templateId)
                .toString();
    }
}
