package app.jsapi.bridge

import com.valdanor.tormero.jsapi_framework.core.IJSApi
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment

/**
 * Binds every JS API to a BasePageFragment host, leaving only the request type open.
 */
abstract class BaseJsApi<Req> : IJSApi<BasePageFragment, Req, Any>
