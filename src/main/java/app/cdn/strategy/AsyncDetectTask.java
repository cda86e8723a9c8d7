/*
 * Runs one probe of a detect URL for a host and passes the result to FetcherRecordManager. The
 * detector is looked up in DetectorRegistry by key, and a new DomainDetectorImpl is used when
 * there is none. Success marks the host recovered. Failure makes sure a record exists and switches
 * its counters off. Any exception is logged inside run and does not propagate.
 */
package app.cdn.strategy;

import com.valdanor.core.log.Logger;

import java.util.Objects;

import app.cdn.request.CdnUrlFilter;
import app.cdn.stats.FetchCounters;

public class AsyncDetectTask implements Runnable {
    public final String detectorKey;
    public final String detectUrl;
    public final String host;

    public AsyncDetectTask(String detectorKey, String detectUrl, String host) {
        this.detectorKey = detectorKey;
        this.detectUrl = detectUrl;
        this.host = host;
    }

    @Override
    public void run() {
        try {
            // Copies the holder's singleton into the static field on first use.
            if (DetectorRegistry.instance == null) {
                DetectorRegistry.instance = DetectorRegistry.InstanceHolder.instance;
            }
            DetectorRegistry instance = DetectorRegistry.instance;
            String key = this.detectorKey;
            Objects.requireNonNull(instance);
            CdnUrlFilter detector;
            // A null key skips the lookup and goes straight to the default detector.
            if (key == null) {
                detector = null;
            } else {
                detector = instance.detectors.get(key);
            }
            // fall back to the default detector when none is registered for the key
            if(detector == null){
                detector = new DomainDetectorImpl();
            }
            boolean success = detector.accept(detectUrl);
            if(success){
                Logger.i("Cdn.FetcherRecord", "detectUrl:%s has upgrading detect success", detectUrl);
                FetcherRecordManager.markDomainRecovered(host);
                return;
            }
            Logger.i("Cdn.FetcherRecord", "detectUrl:%s has upgrading detect failed", detectUrl);
            // Creating the record first lets the lookup below find it, and the null check still
            // guards that lookup.
            FetcherRecordManager.ensureDomainRecord(host);
            FetchCounters fetchCounters = FetcherRecordManager.domainRecords.get(host);
            if(fetchCounters != null) {
                fetchCounters.enabled.set(false);
            }
        } catch (Exception e) {
            Logger.e("Cdn.FetcherRecord", "asyncDetect host has exception, url:%s, e:%s", detectUrl, e.toString());
        }
    }
}
