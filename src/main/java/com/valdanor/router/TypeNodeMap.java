/*
 * A HashMap from route key to service class name that also groups every key registered under the
 * same class name. put files each key into the group headed by the first key seen for that class
 * name, and getTypeNode walks from key to class name to first key to group, so any member key
 * returns the whole group.
 */
package com.valdanor.router;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TypeNodeMap extends HashMap<String, String> {

    /**
     * 相同接口类型的路由为一组，方便查找路由是否重复
     * Key:   该类型首个注册的路由节点
     * Value: 路由节点组
     */
    @NonNull
    private Map<String, List<String>> typeNodeMap;

    /**
     * 相同接口类型对应的路由分组
     * Key:   接口类型
     * Value: 首个注册的路由节点
     */
    @NonNull
    private Map<String, String> inverseMap;

    public TypeNodeMap(int initialCapacity) {
        super(initialCapacity);
        inverseMap  = new HashMap<>(initialCapacity);
        typeNodeMap = new HashMap<>(initialCapacity);
    }

    /**
     * 현재 키에 대해 등록된 서비스와 같은 유형의 서비스 목록을 가져옵니다
     * @param registerKey 라우팅 주소
     */
    @Nullable
    public List<String> getTypeNode(@NonNull String registerKey) {
        String interfaceName = get(registerKey);
        if (interfaceName != null) {
            String firstResisterKey = inverseMap.get(interfaceName);
            if (firstResisterKey != null && firstResisterKey.length() > 0) {
                return typeNodeMap.get(firstResisterKey);
            }
        }
        return null;
    }

    @Override
    @Nullable
    public String put(@NonNull String registerKey, @NonNull String serviceClassName) {
        // Created on every call but stored only when the class name is new; otherwise the key
        // joins the existing group.
        List<String> typeNode = new LinkedList<>();
        typeNode.add(registerKey);

        // E.g. put("a","X") then put("b","X") leaves inverseMap X→a and typeNodeMap a→[a,b], so
        // getTypeNode("b") returns [a,b]; putting "a" again appends it a second time.
        if (inverseMap.containsKey(serviceClassName)) {
            String firstResisterKey = inverseMap.get(serviceClassName);
            List<String> typeNode_ = typeNodeMap.get(firstResisterKey);
            if (typeNode_ != null) {
                typeNode_.add(registerKey);
            }
        } else {
            inverseMap.put(serviceClassName, registerKey);
            typeNodeMap.put(registerKey, typeNode);
        }

        // The base map must still hold the pair, since getTypeNode starts from get(registerKey).
        return super.put(registerKey, serviceClassName);
    }
}
