/*
 * Shared static holders for Serializer objects: a copy-on-write list that is safe to iterate
 * during concurrent changes, and a map keyed by name.
 */
package cc.dorteza.ipcinvoker.serialization;

import cc.dorteza.ipcinvoker.tools.SafeConcurrentHashMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SerializerRegistry {

    public static final List<Serializer> serializers = new CopyOnWriteArrayList<>();

    public static final Map<String, Serializer> serializersByName = new SafeConcurrentHashMap<>();
}
