package com.valdanor.pinduoduo.push.honor;

import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.PushChannel;

/**
 * The honor push channel.
 */
public class HonorPushChannel extends PushChannel {
    public HonorPushChannel() {
        // The channel type is the only thing this class sets.
        super(ChannelType.HONOR);
    }
}
