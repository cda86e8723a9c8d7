/*
 * Holds the upload module's remote settings: JSON maps and lists, numeric sizes and A/B flags, all
 * set when the single instance is built. The constructor reads each config key, parses it into a
 * public field, and for eight keys registers a listener that later reparses a changed value into
 * the same field. It reads A/B flags from AbTest and adds change listeners for six of them. Other
 * classes reach the instance through Holder.INSTANCE and read the fields directly.
 * isUploadApiPrefixEnabled alone asks AbTest anew on each call.
 */
package com.valdanor.pinduoduo.galerie.upload.config;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import java.util.List;
import java.util.Map;

/**
 * Needed because fromJson is given the raw Map.class or List.class and its result is assigned to
 * parameterized fields.
 */
@SuppressWarnings("unchecked")
public class UploadConfigManager {
    /**
     * These map fields hold parsed JSON whose element types the compiler never checks. A value
     * that is not really a list of strings fails only where a reader uses it as one. Listeners
     * replace a map with a new one rather than editing it.
     */
    @Nullable
    public Map<String, List<String>> replaceIpMap;
    @Nullable
    public Map<String, List<String>> excludeExifMap;
    @Nullable
    public Map<String, List<String>> breakPointTagMap;
    @Nullable
    public Map<String, List<String>> multiPointTagMap;
    @Nullable
    public Map<String, List<String>> antiTokenPathMap;
    @Nullable
    public Map<String, List<String>> antiTokenTagMap;
    /**
     * Host name to the host used for IPv6, replaced by Ipv6DomainConfigListener.
     */
    @Nullable
    public Map<String, String> ipv4ToIpv6DomainMap;
    /**
     * Parsed from a JSON array. No listener for its key is registered in this class.
     */
    @Nullable
    public List<String> forceUploadPrefixList;
    /**
     * Flags read from AbTest once in the constructor.
     */
    public boolean uploadParallel;
    public boolean uploadCheckExif;
    public boolean supportMultiPoint;
    public boolean supportBreakPoint;
    public boolean pipelineControl;
    public boolean useMogrOperation;
    /**
     * Numbers parsed through parseLong. Of these three, only splitThreshold has a registered
     * listener that updates it later.
     */
    public long splitThreshold;
    public long splitPartSize;
    public long customInputStreamReadSize;
    /**
     * Kept as the raw JSON string, and not parsed in this class.
     */
    @Nullable
    public String ipStrategyConfig;
    public boolean pipelineReSplit;
    /**
     * Read by GalerieThreadManager.execute. When true, tasks go to the shared executor instead of
     * the tag-named scheduler queue.
     */
    public boolean singleThreadpool;
    public boolean customInputStreamModel;

    /**
     * Private, so Holder.INSTANCE is the only instance. All keys are read first, then parsed, then
     * the listeners are registered. A listener can therefore only overwrite a field that already
     * holds its initial value.
     */
    private UploadConfigManager() {
        String replaceIpConfigStr = Configuration.getInstance().getConfiguration("galerie_upload.replace_ip", "{\"file.market.example\": [\"203.0.113.10\"], \"file-b.market.example\": [\"203.0.113.20\"]}");
        String excludeExifConfigStr = Configuration.getInstance().getConfiguration("galerie_upload.exclude_exif", "{\"exclude_exif\":[\"ColorSpace\",\"PixelXDimension\",\"PixelYDimension\",\"ImageWidth\",\"ImageLength\",\"Orientation\",\"LightSource\"]}");
        String breakPointConfigStr = Configuration.getInstance().getConfiguration("galerie_upload.break_point", "{\"enable_break_point\": [\"talent-video-platform\",\"talent-video-platform-b\"]}");
        String multiPointConfigStr = Configuration.getInstance().getConfiguration("galerie_upload.multi_point", "{\"exclude_multi_point\": []}");
        String antiTokenPathConfigStr = Configuration.getInstance().getConfiguration("galerie_upload.anti_token_path", "{\"enable_anti_token_path\": [\"/api/galerie/public/signature\",\"/image/signature\",\"/file/signature\",\"/v4/store_image\",\"/v2/general_file\",\"/api/galerie/large_file/v2/upload_init\",\"/galerie/business/get_signature\"]}");
        String antiTokenTagConfigStr = Configuration.getInstance().getConfiguration("galerie_upload.anti_token_tag", "{\"enable_anti_token_tag\": [\"\"]}");
        // Assigned straight to its field, unlike the other strings, which are parsed below.
        ipStrategyConfig = Configuration.getInstance().getConfiguration("galerie_upload.ip_strategy", "{\"ipRetryGap\": \"2\", \"ipRetryOffset\": \"1\"}");
        String forceUploadPrefixStr = Configuration.getInstance().getConfiguration("galerie_upload.force_upload_prefix", "[\"kuajing-file.market.example\"]");
        String ipv6DomainMapStr = Configuration.getInstance().getConfiguration("galerie_upload.force_ipv6_domain", "{\"file.market.example\": \"file-ipv6.market.example\", \"file-b.market.example\": \"file-b-ipv6.market.example\", \"api.market.example\": \"api-ipv6.market.example\"}");
        // Numeric settings arrive as strings. Their string fallbacks equal the defaults given to
        // parseLong below, so an empty or malformed value ends at the same number.
        String splitThresholdStr = Configuration.getInstance().getConfiguration("galerie_upload.split_threshold", "5242880");
        String splitPartSizeStr = Configuration.getInstance().getConfiguration("galerie_upload.split_part_size", "5242880");
        String customInputStreamReadSizeStr = Configuration.getInstance().getConfiguration("galerie_upload.input_stream_read_size", "1048576");
        // The typed fields receive untyped Map and List results here, which is what the
        // class-level suppression covers.
        replaceIpMap = JsonUtils.fromJson(replaceIpConfigStr, Map.class);
        excludeExifMap = JsonUtils.fromJson(excludeExifConfigStr, Map.class);
        breakPointTagMap = JsonUtils.fromJson(breakPointConfigStr, Map.class);
        multiPointTagMap = JsonUtils.fromJson(multiPointConfigStr, Map.class);
        antiTokenPathMap = JsonUtils.fromJson(antiTokenPathConfigStr, Map.class);
        antiTokenTagMap = JsonUtils.fromJson(antiTokenTagConfigStr, Map.class);
        ipv4ToIpv6DomainMap = JsonUtils.fromJson(ipv6DomainMapStr, Map.class);
        forceUploadPrefixList = JsonUtils.fromJson(forceUploadPrefixStr, List.class);
        // "8388608" gives 8388608; "" or "8MB" gives 5242880.
        splitThreshold = parseLong(splitThresholdStr, 5242880L);
        splitPartSize = parseLong(splitPartSizeStr, 5242880L);
        customInputStreamReadSize = parseLong(customInputStreamReadSizeStr, 1048576L);
        // One listener per key, each reparsing only its own field. No listener is registered for
        // split_part_size, input_stream_read_size, ip_strategy or force_upload_prefix.
        Configuration.getInstance().registerListener("galerie_upload.replace_ip", new ReplaceIpConfigListener(this));
        Configuration.getInstance().registerListener("galerie_upload.exclude_exif", new ExcludeExifConfigListener(this));
        Configuration.getInstance().registerListener("galerie_upload.break_point", new BreakPointConfigListener(this));
        Configuration.getInstance().registerListener("galerie_upload.multi_point", new MultiPointConfigListener(this));
        Configuration.getInstance().registerListener("galerie_upload.anti_token_path", new AntiTokenPathConfigListener(this));
        Configuration.getInstance().registerListener("galerie_upload.anti_token_tag", new AntiTokenTagConfigListener(this));
        Configuration.getInstance().registerListener("galerie_upload.split_threshold", new SplitThresholdConfigListener(this));
        Configuration.getInstance().registerListener("galerie_upload.force_ipv6_domain", new Ipv6DomainConfigListener(this));

        // Each flag is read with the boolean passed alongside its key. Then a listener holding
        // this manager is added to AbTest.
        uploadParallel = AbTest.instance().isFlowControl("ab_enable_upload_parallel_5950", true);
        AbTest.instance().addAbChangeListener(new ParallelUploadAbListener(this));
        uploadCheckExif = AbTest.instance().isFlowControl("ab_enable_upload_check_exif", true);
        AbTest.instance().addAbChangeListener(new ExifCheckAbListener(this));
        supportMultiPoint = AbTest.instance().isFlowControl("ab_enable_support_multi_point_5900", true);
        AbTest.instance().addAbChangeListener(new MultiPointAbListener((this)));
        supportBreakPoint = AbTest.instance().isFlowControl("ab_enable_support_break_point_5850", true);
        AbTest.instance().addAbChangeListener(new BreakPointAbListener(this));
        pipelineControl = AbTest.instance().isFlowControl("ab_enable_pipeline_control", false);
        AbTest.instance().addAbChangeListener(new PipelineControlAbListener(this));
        useMogrOperation = AbTest.instance().isFlowControl("ab_enable_use_mogr_operation_6510", false);
        AbTest.instance().addAbChangeListener(new MogrOperationAbListener(this));
        // These three flags get no change listener in this class.
        pipelineReSplit = AbTest.instance().isFlowControl("ab_enable_pipeline_resplit_6500", true);
        singleThreadpool = AbTest.instance().isFlowControl("ab_enable_single_threadpool_6500", true);
        customInputStreamModel = AbTest.instance().isFlowControl("ab_enable_custom_input_stream_model_6300", false);
        // The format has twenty specifiers matched in order and type to the twenty arguments:
        // eight strings, nine booleans, three numbers. Both lists must change together.
        Logger.i("Galerie.Upload.ConfigUtils", "galerie init, ipConfigStr:%s, exifStr:%s, breakPointStr:%s, multiPointStr:%s," +
                        " antiTokenPathStr:%s, antiTokenTagStr:%s, domainChangeMapStr:%s, ipStrategyConfigStr:%s, confirmUploadParallel:%b, enableUploadCheckExif:%b," +
                        " abSupportMultiSet:%b, abSupportBreakPoint:%b, abEnablePipelineControl:%b, abEnablePipelineReSplit:%b, abEnableSingleThreadpool:%b, abEnableCustomInputStreamModel:%b, abEnableUseMogrOperation:%b, splitThreshold:%d, splitPartSize:%d. customInputStreamReadSize:%d",
                replaceIpConfigStr, excludeExifConfigStr, breakPointConfigStr, multiPointConfigStr,
                antiTokenPathConfigStr, antiTokenTagConfigStr, ipv6DomainMapStr, ipStrategyConfig, uploadParallel, uploadCheckExif,
                supportMultiPoint, supportBreakPoint, pipelineControl, pipelineReSplit, singleThreadpool, customInputStreamModel, useMogrOperation, splitThreshold, splitPartSize, customInputStreamReadSize);
    }

    /**
     * A config number, or the default when the value is empty or not a number.
     */
    public static long parseLong(@Nullable String value, long defaultValue) {
        // TextUtils.isEmpty covers both null and "". A blank "  " passes this check, then fails to
        // parse after trim and returns the default.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " yield 42. Negative values such as "-1" are accepted as they
            // are. "5.5" or "9223372036854775808", which is beyond the long range, throws and
            // returns the default.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            Logger.w("Galerie.Upload.ConfigUtils", "not a number: %s", value);
            return defaultValue;
        }
    }

    //上传接口加前缀AB
    public boolean isUploadApiPrefixEnabled() {
        // Not cached in a field, so every call reflects the current A/B state. True is passed with
        // the key.
        return AbTest.instance().isFlowControl("ab_enable_upload_api_prefix_64500", true);
    }

    /**
     * Lazy holder: INSTANCE is created when Holder is first used. JVM class initialization runs
     * that once, even across threads.
     */
    public static class Holder {
        public final static UploadConfigManager INSTANCE = new UploadConfigManager();
    }
}
