/*
 * Single-method contract that handles a possibly null UnicastMessage and returns a boolean
 * outcome.
 */
package com.valdanor.basiccomponent.titan.push;

import androidx.annotation.Nullable;

/**
 * 远控推送消息处理接口
 *
 */
public interface ITitanUnicastActionNewHandler {
    boolean handleAction(@Nullable UnicastMessage msg);
}
