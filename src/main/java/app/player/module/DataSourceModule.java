package app.player.module;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.TronMediaPlayer;
import com.media.tronplayer.TronRtcLivePlay;
import com.media.tronplayer.net.PlayerNetManager;
import com.media.tronplayer.source.StreamDataSource;
import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_foundation.pddplayerkit.entity.DataSource;
import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import player.report.PlayerReporter;
import app.obtedor.util.PapmUtils;
import network.util.NetworkUtils;
import player.capability.BaseCapability;
import player.event.BundlePool;
import app.player.session.PlayerHost;
import app.player.session.SourceInfo;
import app.shell.AppShell;
import app.shell.FlowControlShell;
import app.media.player.shell.RtcService;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * DataSource 数据源处理
 */
public class DataSourceModule extends BaseCapability {

    public boolean rtcPreDecoderEnabled;
    public boolean preDecoderEnabled;
    /**
     * When true, each option goes to the host through addOption; when false, options go through
     * applyOptions, either as a list or as a single option with a null list.
     */
    public boolean setOptionInWorkThread;

    /**
     * Reads the three flags once, so each module instance keeps the values it saw when it was
     * created.
     */
    public DataSourceModule(@NonNull PlayerHost host) {
        super(host);
        preDecoderEnabled = FlowControlShell.getInstance().isFlowControl("ab_enable_pre_decoder_5571", true);
        rtcPreDecoderEnabled = FlowControlShell.getInstance().isFlowControl("ab_enable_rtc_pre_decoder_5630",
                false);
        setOptionInWorkThread = InnerPlayerGreyUtil.isABWithMemCache("ab_set_option_in_work_thread_0643", false);
    }

    /**
     * Does nothing when the session is gone or dataSource is null. Otherwise it ends by posting
     * -99001, even if building options or posting the task threw, because the outer catch only
     * logs.
     */
    public void setDataSource(@Nullable DataSource dataSource) {
        PlayerHost player = this.getSession();
        if (player == null) {
            return;
        }

        if (dataSource == null) {
            return;
        }

        PlayerLogger.d("DataSourceModule", this.logTag, " DataSource is " + dataSource);

        try {
            String originUrl = dataSource.getOriginUrl();
            PlayerReporter reporter = this.getReporter();
            // This list is shared with the posted task. The reporter branch may add the two rtc
            // options here, and the task appends four more before handing the whole list over, so
            // without a reporter the rtc options are never added.
            final List<PlayerOption> options = new ArrayList<>();
            if (reporter != null) {
                String currentPlayUrl = dataSource.getUrl();
                reporter.setPlayingUrl(currentPlayUrl);
                reporter.putFloat("url_type", dataSource.getUrlType());
                reporter.putString("feed_id", dataSource.getFeedId());
                reporter.putString("author_id", dataSource.getAuthorId());
                reporter.putString("source_url", dataSource.getOriginUrl());
                reporter.putString("page_from", dataSource.getPlayerPageFrom());
                reporter.putFloat("ip_stack_type", AppShell.getInstance().getPid());
                if (!TextUtils.isEmpty(originUrl) && originUrl.startsWith("webrtc://")) {
                    // An existing play_id is reused, so the reporter and the player share one id;
                    // a new trace id is generated and stored only when none is set.
                    String playId = reporter.stringReportMap.get("play_id");
                    if (TextUtils.isEmpty(playId)) {
                        playId = PapmUtils.buildTraceId();
                        reporter.putString("play_id", playId);
                    }
                    options.add(new PlayerOption("rtc_live_session_id", TronMediaPlayer.OPT_CATEGORY_FORMAT, playId));
                    AppShell appShell = AppShell.getInstance();
                    int apiLevel = TronRtcLivePlay.getApiLevel();
                    // ensureRtcService is called before rtcService is read. If the field is still
                    // null, the missing implementation is reported and handle 0 is passed instead.
                    appShell.ensureRtcService();
                    RtcService rtcService = appShell.rtcService;
                    long controllerHandle;
                    if (rtcService != null) {
                        controllerHandle = rtcService.getControllerHandle(apiLevel);
                    } else {
                        appShell.reportMissingImpl();
                        controllerHandle = 0L;
                    }
                    options.add(new PlayerOption("rtc_live_controller_handle", TronMediaPlayer.OPT_CATEGORY_FORMAT, controllerHandle));
                }
                // Only an Integer under this key is used; any other type or a missing entry leaves
                // business_url_network unset.
                if (dataSource.getExtra() != null) {
                    Object value = dataSource.getExtra().get("extra_int_network_type_when_url_get");
                    if (value instanceof Integer) {
                        int netType = (int) value;
                        PlayerLogger.d("DataSourceModule", this.logTag,
                                "setNetworkType when Url Get value = " + netType);
                        reporter.putString("business_url_network", NetworkUtils.getNetworkTypeName(netType));
                    }
                }
            }
            // Runs on the host's thread, not the caller's. Any exception from option building or
            // openDataSource, including the FileNotFoundException for an unresolvable ringtone, is
            // logged and turned into event -99087 with both int args set to 0.
            Runnable sourceSettingRunner = new Runnable() {
                @Override
                public void run() {
                    try {
                        SourceInfo sourceInfo = player.getSourceInfo();
                        // sourceInfo is read when the task runs, so these four options reflect the
                        // session at that moment rather than at setDataSource time.
                        options.add(new PlayerOption("biz_id", TronMediaPlayer.OPT_CATEGORY_PLAYER, sourceInfo.primaryUrl));
                        options.add(new PlayerOption("sub_biz_id", TronMediaPlayer.OPT_CATEGORY_PLAYER, sourceInfo.backupUrl));
                        options.add(new PlayerOption("play_scenario", TronMediaPlayer.OPT_CATEGORY_PLAYER, (long) sourceInfo.sourceType));
                        options.add(new PlayerOption("page_from", TronMediaPlayer.OPT_CATEGORY_PLAYER, dataSource.getPlayerPageFrom()));
                        // Both branches deliver the same list; only the delivery path differs by
                        // flag.
                        if (setOptionInWorkThread) {
                            for (PlayerOption option : options) {
                                player.addOption(option);
                            }
                        } else {
                            player.applyOptions(options, null);
                        }
                        openDataSource(DataSourceModule.this, dataSource);
                    } catch (Exception e) {
                        PlayerLogger.e("DataSourceModule", DataSourceModule.this.logTag, e.getMessage());

                        Bundle errorBundle = new Bundle();
                        errorBundle.putInt("int_arg1", 0);
                        errorBundle.putInt("int_arg2", 0);
                        DataSourceModule.this.postEvent(-99087, errorBundle);
                    }
                }
            };
            PlayerHost host = this.getSession();
            if (host != null) {
                // If the session is gone at this second lookup, the task is dropped without an
                // error event, and -99001 is still posted below.
                host.post(sourceSettingRunner);
            }
        } catch (Exception e) {
            PlayerLogger.e("DataSourceModule", this.logTag, e.getMessage());
        }

        // The pooled bundle carries the DataSource itself under serializable_data.
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable("serializable_data", dataSource);
        postEvent(-99001, bundle);
    }

    /**
     * @noinspection resource
     */
    public static void openDataSource(DataSourceModule module, DataSource dataSource) throws Exception {
        // Returns without setting any source when the session is gone. The exceptions it throws
        // are caught by the task in setDataSource.
        PlayerHost playerHost = module.getSession();
        if (playerHost == null) {
            return;
        }
        Context context = AppShell.getInstance().getContext();
        Uri uri = dataSource.getUri();

        if (URLUtil.isHttpsUrl(uri.toString()) || URLUtil.isHttpUrl(uri.toString())) {
            uri = Uri.parse(uri.toString());
        }
        PlayerHost sourceHost = module.getSession();
        if (sourceHost != null) {
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                // 添加apk打包进来的音频文件播放支持
                boolean asset = false;
                // Paths under /android_asset/ are read from the APK. substring(15) drops that
                // 15-character prefix, so /android_asset/sound/a.mp3 yields sound/a.mp3.
                if (uri.getPath() != null && uri.getPath().startsWith("/android_asset/")) {
                    String assetPath = uri.getPath().substring(15);
                    PlayerLogger.i("DataSourceModule", module.logTag, "use asset source: " + uri.getPath());
                    StreamDataSource streamDataSource = StreamDataSource.create(context,
                            assetPath);
                    // If the stream can't be created, asset stays false and the path falls through
                    // to the plain path source below.
                    if (streamDataSource != null) {
                        asset = true;

                        PlayerHost.SourceConfig sourceConfig = new PlayerHost.SourceConfig();
                        // In this class, type 1 carries a stream object, type 2 a URL or path
                        // string, and type 3 a file descriptor.
                        sourceConfig.type = 1;
                        sourceConfig.dataSource = streamDataSource;

                        sourceHost.setSourceConfig(sourceConfig);
                    }
                }

                if (!asset) {
                    PlayerHost.SourceConfig sourceConfig = new PlayerHost.SourceConfig();
                    sourceConfig.type = 2;
                    sourceConfig.url = uri.getPath();
                    sourceHost.setSourceConfig(sourceConfig);
                }
            } else {
                // Set when the resolver refuses the URI, which switches to the URL fallback below.
                boolean useSorterServer = false;

                // This branch replaces uri with the resolved ringtone and skips the user_agent
                // option that the other two branches add.
                if ("content".equals(scheme) && "settings".equals(uri.getAuthority())) {
                    // settings URIs point at the default ringtone of that type
                    uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.getDefaultType(uri));
                    if (uri == null) {
                        throw new FileNotFoundException("Failed to resolve default ringtone");
                    }
                } else if (module.setOptionInWorkThread) {
                    PlayerOption userAgent = new PlayerOption("user_agent", TronMediaPlayer.OPT_CATEGORY_FORMAT,
                            PlayerNetManager.getInstance().getUserAgent());
                    sourceHost.addOption(userAgent);
                } else {
                    PlayerOption userAgent = new PlayerOption("user_agent", TronMediaPlayer.OPT_CATEGORY_FORMAT,
                            PlayerNetManager.getInstance().getUserAgent());
                    PlayerHost host = module.getSession();
                    if (host != null)
                        host.applyOptions(null, userAgent);
                }

                AssetFileDescriptor fd = null;
                try {
                    // Opens the URI read-only through the resolver. A SecurityException or
                    // IOException here sends the URI to the URL path instead; a null descriptor
                    // without an exception sets no source at all.
                    fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                    if (fd != null) {
                        FileDescriptor fileDescriptor = fd.getFileDescriptor();

                        module.setFileDescriptorSource(sourceHost, fileDescriptor);
                    }
                } catch (SecurityException e) {
                    useSorterServer = true;
                } catch (IOException e) {
                    useSorterServer = true;
                } finally {
                    // The AssetFileDescriptor is closed in every case; setFileDescriptorSource has
                    // already worked on its own duplicate. close() can itself throw an
                    // IOException, which leaves openDataSource and reaches the task's catch.
                    if (fd != null) {
                        fd.close();
                    }
                }

                // URL fallback: the protocol whitelist option is set first, and then the full URI
                // string is given as a type 2 source.
                if (useSorterServer) {
                    PlayerLogger.d("DataSourceModule", module.logTag,
                            "Couldn't open file on client side, trying server side");

                    String strUri = uri.toString();

                    if (module.setOptionInWorkThread) {
                        PlayerOption protocolWhiteList = new PlayerOption("protocol_whitelist", TronMediaPlayer.OPT_CATEGORY_FORMAT,
                                "async,cache,crypto,file,http,https,tronhttphook,troninject,tronlivehook,tronlongurl,tronsegment,trontcphook,pipe,rtp,tcp,tls,udp,tronurlhook,data,trontcp,tronio,xtls,ahttps");
                        sourceHost.addOption(protocolWhiteList);
                    } else {
                        PlayerOption protocolWhiteList = new PlayerOption("protocol_whitelist", TronMediaPlayer.OPT_CATEGORY_FORMAT,
                                "async,cache,crypto,file,http,https,tronhttphook,troninject,tronlivehook,tronlongurl,tronsegment,trontcphook,pipe,rtp,tcp,tls,udp,tronurlhook,data,trontcp,tronio,xtls,ahttps");
                        PlayerHost host = module.getSession();
                        if (host != null)
                            host.applyOptions(null, protocolWhiteList);
                    }

                    PlayerHost.SourceConfig sourceConfig = new PlayerHost.SourceConfig();
                    sourceConfig.type = 2;
                    sourceConfig.url = strUri;

                    sourceHost.setSourceConfig(sourceConfig);
                }
            }
        }

        // use_cache 1 is added only when the DataSource asks for it.
        if (dataSource.isNeedCacheUrl()) {
            if (module.setOptionInWorkThread) {
                PlayerOption useCache = new PlayerOption("use_cache", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1L);
                playerHost.addOption(useCache);
            } else {
                PlayerOption useCache = new PlayerOption("use_cache", TronMediaPlayer.OPT_CATEGORY_PLAYER, 1L);
                PlayerHost host = module.getSession();
                if (host != null)
                    host.applyOptions(null, useCache);
            }
        }
        // data_source always carries the origin URL, not the possibly resolved uri used above.
        if (module.setOptionInWorkThread) {
            PlayerOption dataSourceOption = new PlayerOption("data_source", TronMediaPlayer.OPT_CATEGORY_PLAYER, dataSource.getOriginUrl());
            playerHost.addOption(dataSourceOption);
        } else {
            PlayerOption dataSourceOption = new PlayerOption("data_source", TronMediaPlayer.OPT_CATEGORY_PLAYER, dataSource.getOriginUrl());
            PlayerHost host = module.getSession();
            if (host != null)
                host.applyOptions(null, dataSourceOption);
        }
        SourceInfo sourceInfo = playerHost.getSourceInfo();
        boolean isVideoSource = sourceInfo.sourceType == 1;
        boolean preDecoderEnable;
        if (isVideoSource) {
            preDecoderEnable = InnerPlayerGreyUtil.isABWithMemCache(
                    "ab_enable_video_pre_decoder_5890", false);
        } else if (!TextUtils.isEmpty(dataSource.getOriginUrl()) && dataSource.getOriginUrl().startsWith("webrtc://")) {
            preDecoderEnable = module.rtcPreDecoderEnabled;
        } else {
            preDecoderEnable = module.preDecoderEnabled;
        }
        if (preDecoderEnable) {
            boolean isH265 = dataSource.getIsH265();
            String spsPps = dataSource.getSpsPps();
            // Codec info is pre-created only when SPS/PPS data is present; a null or empty string
            // skips it even when the flag is on.
            if (!TextUtils.isEmpty(spsPps)) {
                PlayerLogger.i("DataSourceModule", module.logTag,
                        "setPreCreateCodecInfo: " + isH265 + "|" + spsPps + "|" + isVideoSource);
                playerHost.setPreCreateCodecInfo(spsPps, isH265, isVideoSource);
            }
        }
    }

    /**
     * Duplicates the descriptor so the player gets its own copy as a type 3 source. The duplicate
     * is closed in finally, so its integer fd is valid only while setSourceConfig runs.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public final void setFileDescriptorSource(PlayerHost player, FileDescriptor fileDescriptor) throws Exception {
        ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fileDescriptor);
        try {
            PlayerHost.SourceConfig sourceConfig = new PlayerHost.SourceConfig();
            sourceConfig.type = 3;
            sourceConfig.fileDescriptor = pfd.getFd();

            player.setSourceConfig(sourceConfig);
        } finally {
            pfd.close();
        }
    }
}
