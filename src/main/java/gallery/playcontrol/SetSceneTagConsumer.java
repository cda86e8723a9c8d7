/*
 * Copies a fixed scene and tag into each holder it receives; they reach the player only on the
 * next dispatch, which the source consumers trigger.
 */
package gallery.playcontrol;

import android.text.TextUtils;

import com.valdanor.pinduoduo.arch.foundation.function.Consumer;

/**
 * 设置 {@link PlayRequestHolder} 的 scene, tag 字段。当传入的 tag 为空字符串的时候，使用默认值
 * "*"。
 */
public final class SetSceneTagConsumer implements Consumer<PlayRequestHolder> {
    public final String scene;
    public final String tag;

    @Override
    public void accept(PlayRequestHolder playRequestHolder) {
        // A null tag counts as empty too, so both become "*"; the scene is copied as is, even when
        // null.
        String tagValue = TextUtils.isEmpty(tag) ? "*" : tag;
        playRequestHolder.scene = scene;
        playRequestHolder.tag = tagValue;
    }

    public SetSceneTagConsumer(String scene, String tag) {
        this.scene = scene;
        this.tag = tag;
    }
}
