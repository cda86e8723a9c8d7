package com.valdanor.pinduoduo.oaid.interfaces.message;

import androidx.annotation.NonNull;

public interface IMessageCenter {
    /**
     * message must not be null; sync chooses whether send waits for delivery.
     */
    void send(@NonNull Message0 message, boolean sync);
}
