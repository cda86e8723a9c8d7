package com.valdanor.pinduoduo.push.vivo;

import com.valdanor.pinduoduo.push.base.ChannelType;
import com.valdanor.pinduoduo.push.base.PushChannel;

/**
 * The vivo push channel.
 */
public class VivoPushChannel extends PushChannel {
    public VivoPushChannel() {
        // The channel type is the only thing this class sets.
        super(ChannelType.VIVO);
    }
}
