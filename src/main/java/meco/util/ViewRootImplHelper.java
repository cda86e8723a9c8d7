package meco.util;

import android.view.View;

import com.android.meco.base.utils.ReflectionUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * Reaches the hidden ViewRootImpl of a view to run or detach a native GL draw functor.
 */
public class ViewRootImplHelper {
    private static final String VIEW_ROOT_IMPL = "android.view.ViewRootImpl";

    private static Object getViewRootImpl(View view)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // getViewRootImpl is hidden, so it is called by name. It returns null while the view has
        // no window.
        return ReflectionUtil.invokeMethod(view, View.class, "getViewRootImpl", new Class[0], new Object[0]);
    }

    /**
     * A functor can be drawn only while the view is attached to a window.
     */
    public boolean canInvokeDrawGlFunctor(View webView) {
        try {
            // Any reflection failure counts as not drawable rather than being thrown.
            return getViewRootImpl(webView) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does nothing for a null functor or a view without a window.
     */
    public void detachFunctor(View webView, long functor)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Unlike canInvokeDrawGlFunctor, reflection failures here reach the caller.
        Object viewRootImpl = getViewRootImpl(webView);
        // A functor of 0 means there is nothing to detach.
        if (functor != 0 && viewRootImpl != null) {
            ReflectionUtil.invokeVoidMethod(viewRootImpl, viewRootImpl.getClass(), "detachFunctor",
                    new Class[]{long.class}, new Object[]{functor});
        }
    }

    public void invokeFunctor(View webView, long functor, boolean waitForCompletion)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
        // invokeFunctor is static on ViewRootImpl, so the view's window is not checked here,
        // unlike detachFunctor.
        Class<?> viewRootImplClass = Class.forName(VIEW_ROOT_IMPL);
        ReflectionUtil.invokeMethod(null, viewRootImplClass, "invokeFunctor",
                new Class[]{long.class, boolean.class}, new Object[]{functor, waitForCompletion});
    }
}
