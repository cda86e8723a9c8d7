/*
 * Probes a URL with a blocking request that has a 15-second timeout, and reports true only when
 * the response body equals "mallsite", ignoring case.
 */
package app.cdn.strategy;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;

import app.cdn.request.CdnUrlFilter;
import net.calnovan.sampling.CdnTimeUtils;

public class DomainDetectorImpl implements CdnUrlFilter{
    @Override
    public boolean accept(@NonNull String urlString){
        try {
            // Start time in nanoseconds, used only to log the elapsed milliseconds when the
            // response is null.
            long cost = SystemClock.elapsedRealtimeNanos();
            QuickCall.RequestBuilder2 headBuilder = QuickCall.newBuilder(urlString);
            headBuilder.timeoutMillis = 15000L;
            QuickCall quikCall = new QuickCall(headBuilder);
            QuickResponse response = quikCall.execute(String.class);
            if (response == null) {
                Logger.w("Cdn.DomainDetectImpl", "detect response null, cost:%d, detectUrl:%s", CdnTimeUtils.elapsedMsSince(cost), urlString);
                return false;
            }else {
                // A null body gives false. A body that is not a String throws ClassCastException,
                // which the catch below also turns into false.
                return "mallsite".equalsIgnoreCase((String) response.body);
            }
        } catch (Exception ex) {
            Logger.e("Cdn.DomainDetectImpl", "DomainDetectImpl#detect exception, detectUrl:%s, e:%s", urlString, ex.toString());
            return false;
        }
    }
}
