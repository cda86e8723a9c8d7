package com.valdanor.basiccomponent.probe.jni.DataStructure;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep  //Do not proguard this class, keep the name!
public class StTaskExInfo {
    public Map<String, String> extMap = new HashMap<>();//扩展信息
    public String templateKey;//加锁的确认key
    public String commandId;//请求的command id，用来标识请求所属的业务。

    @Override
    public String toString() {
        return "StTaskExInfo{" +
                "templateKey='" + templateKey + '\'' +
                ", commandId='" + commandId + '\'' +
                ", extMap=" + extMap +
                '}';
    }
}
