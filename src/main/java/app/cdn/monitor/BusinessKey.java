/*
 * Carries a business type label used as a listener Tag, plus an atomic counter starting at zero.
 * Construction fails when the type is null or empty.
 */
package app.cdn.monitor;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicLong;

public class BusinessKey implements CdnEventListener.Tag {

    public final String businessType;

    public final String extra;

    public final AtomicLong idGenerator = new AtomicLong(0);

    /**
     * @param businessType 标识当前业务，不能为空
     */
    public BusinessKey(String businessType, String extra) {
        this.businessType = businessType;
        this.extra = null;
        if (TextUtils.isEmpty(businessType)) {
            throw new IllegalArgumentException("businessType represent image or iris or config and so on, can't be empty");
        }
    }
}
