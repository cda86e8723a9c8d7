/*
 * Concrete MecoPackage adding nothing; all behaviour comes from the base class.
 */
package meco.core.pkg;

import android.content.Context;

public class DefaultMecoPackage extends MecoPackage {

    public DefaultMecoPackage(Context context, String dexPath, String odexPath, String jniLibsPath) {
        super(context, dexPath, odexPath, jniLibsPath);
    }

}
