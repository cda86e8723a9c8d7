/*
 * Answers flow-control checks by passing the key and fallback flag unchanged to the AbTest
 * singleton.
 */
package app.bridge;

import com.valdanor.core.ab.AbTest;

import app.shell.FlowControlService;

/**
 * 流量控制服务实现类
 * <p>
 * FlowControlService 接口的实现类，委托给 AbTest 判断是否流量控制。
 */
public class FlowControlImpl implements FlowControlService {

    @Override
    public boolean isFlowControl(String key, boolean flag) {
        return AbTest.instance().isFlowControl(key, flag);
    }
}
