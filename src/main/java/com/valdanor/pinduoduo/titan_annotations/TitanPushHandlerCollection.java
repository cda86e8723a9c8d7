package com.valdanor.pinduoduo.titan_annotations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static registry of push handlers, keyed by fully qualified class name. A handler belongs in all
 * four collections under the same name; handlerClassNames keeps registration order.
 */
public class TitanPushHandlerCollection {
    /**
     * List of class names that implement the TitanPushHandler interface
     */
    public static final List<String> handlerClassNames = new ArrayList<>();
    /**
     * The enable status of each handler, indexed by class name
     */
    public static final Map<String, Boolean> handlerEnabled = new HashMap<>();
    /**
     * Push commands that each handler can deal, indexed by class name
     */
    public static final Map<String, Set<Integer>> handlerCommands = new HashMap<>();
    /**
     * Handler tags for each handler, indexed by class name
     */
    public static final Map<String, Set<String>> handlerTags = new HashMap<>();

    /**
     * The same collections under the names the long-link module reads them by.
     */
    public static final List<String> classNameList = handlerClassNames;
    public static final Map<String, Set<Integer>> biztypeMap = handlerCommands;
    public static final Map<String, Set<String>> pushMsgReceiveProc = handlerTags;
    public static final Map<String, Boolean> pushProcBackUpMap = handlerEnabled;

    static {
        handlerClassNames.add("com.valdanor.tormero.base.upload.log.CommandCenterHandler");
        // The command set is created before it is filled, because the get on the next line would
        // fail on a name not yet put.
        handlerCommands.put("com.valdanor.tormero.base.upload.log.CommandCenterHandler", new HashSet<Integer>());
        handlerCommands.get("com.valdanor.tormero.base.upload.log.CommandCenterHandler").add(180001);
        handlerEnabled.put("com.valdanor.tormero.base.upload.log.CommandCenterHandler", true);
        handlerTags.put("com.valdanor.tormero.base.upload.log.CommandCenterHandler", new HashSet<String>());
        handlerTags.get("com.valdanor.tormero.base.upload.log.CommandCenterHandler").add("MAIN");
        // Nested classes are registered under their binary name with '$', so the same name can be
        // resolved by Class.forName.
        handlerClassNames.add("com.valdanor.pinduoduo.arch.vita.client.pushpull.MetaInfoDataCenter$VitaPullPushTitanPushHandler");
        handlerCommands.put("com.valdanor.pinduoduo.arch.vita.client.pushpull.MetaInfoDataCenter$VitaPullPushTitanPushHandler", new HashSet<Integer>());
        handlerCommands.get("com.valdanor.pinduoduo.arch.vita.client.pushpull.MetaInfoDataCenter$VitaPullPushTitanPushHandler").add(10125);
        handlerEnabled.put("com.valdanor.pinduoduo.arch.vita.client.pushpull.MetaInfoDataCenter$VitaPullPushTitanPushHandler", true);
        // This handler gets an empty tag set, not a missing entry, so lookups by its name never
        // return null.
        handlerTags.put("com.valdanor.pinduoduo.arch.vita.client.pushpull.MetaInfoDataCenter$VitaPullPushTitanPushHandler", new HashSet<String>());
    }
}
