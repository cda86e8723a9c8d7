package com.valdanor.pinduoduo.push.dispatch;

import android.content.Context;

import com.valdanor.pinduoduo.push.base.ChannelType;

/**
 * Gets the push events of every channel; each method does nothing until overridden. Which event
 * reaches which method: a registration with its token reaches onTagChanged, a message that is not
 * shown (transparent) with its content onRegistered, a clicked notification with its content
 * onAliasChanged, and a failed registration with its error code and message onCommandFailed.
 */
public class DefaultPushEventObserver {
    /**
     * Receives OnMessageReceived; the content is "" when the broadcast carries none.
     */
    public void onRegistered(Context context, ChannelType channelType, String content) {
    }

    public void onAliasChanged(Context context, ChannelType channelType, String content) {
    }

    public void onTagChanged(Context context, ChannelType channelType, String token) {
    }

    /**
     * errorCode is -1 when the broadcast carries no code.
     */
    public void onCommandFailed(Context context, ChannelType channelType, int errorCode, String errorMessage) {
    }
}
