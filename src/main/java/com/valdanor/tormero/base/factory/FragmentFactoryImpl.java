/*
 * Exposes one shared instance through a single-constant enum, which builds it with a null
 * callback; the Context is held only through a WeakReference.
 */
package com.valdanor.tormero.base.factory;

import android.content.Context;

import java.lang.ref.WeakReference;

public class FragmentFactoryImpl {

    public WeakReference<Context> contextRef;

    public FragmentFactoryImpl(FragmentFactoryImplCallback callback)
    {

    }

    public enum FragmentFactoryImplEnum{
        INSTANCE;
        private FragmentFactoryImpl instance=new FragmentFactoryImpl(null);
        public FragmentFactoryImpl getInstance(){
            return instance;
        }
    }
}
