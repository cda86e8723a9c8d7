/*
 * Holds a static, publicly mutable table from route keys to fully qualified service implementation
 * class names, filled once when the class is first initialized.
 */
package com.valdanor.router;

import java.util.HashMap;
import java.util.Map;

public class ServiceHub {
    /**
     * A capacity of 256 holds the three entries below without resizing.
     */
    public static final Map<String, String> mRouteServiceTable = new HashMap<>(256);

    static {
        initRouter();
    }

    private static void initRouter(){
        mRouteServiceTable.put("router_global_service_device", "com.valdanor.tormero.base.api.DeviceServiceImpl");
        mRouteServiceTable.put("router_global_service_user_manager", "com.valdanor.tormero.base.api.UserManagerServiceImpl");
        mRouteServiceTable.put("router_global_service_webview_manager", "com.valdanor.tormero.web.api.WebViewManagerServiceImpl");
    }
}
