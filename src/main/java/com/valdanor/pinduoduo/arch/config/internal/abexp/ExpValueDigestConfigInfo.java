package com.valdanor.pinduoduo.arch.config.internal.abexp;

import java.util.Map;

/**
 * Config "ab_center.exp_value_digest_config": the experiment values behind each value digest, per
 * experiment key, for the exp version expVer.
 */
public class ExpValueDigestConfigInfo {
    public long expVer;
    /**
     * digestInfoMap.get(expKey).get(digest) gives the value; either level may be absent.
     */
    public Map<String, Map<String, String>> digestInfoMap;
}
