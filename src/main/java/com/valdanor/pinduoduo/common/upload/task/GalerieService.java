/*
 * A lazily built, process-wide entry point for Galerie uploads. When first created it picks an
 * UploadOptions implementation and wires the Galerie thread manager to the shared sub-thread pool.
 * Each upload call stamps the request with the app id, network environment and debug flag read
 * from that implementation. It then either runs the upload on the caller's thread through
 * SyncUploader or wraps it in a task that GalerieThreadManager executes. Cancel calls report an
 * error to the matching sync task singleton and mark the request canceled. DefaultInnerImpl
 * supplies fixed options when no other implementation is available.
 */
package com.valdanor.pinduoduo.common.upload.task;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.common.upload.constants.UploadFileConstant.UploadPathEnvironment;
import com.valdanor.pinduoduo.galerie.upload.api.UploadCredential;
import com.valdanor.pinduoduo.galerie.upload.api.UploadOptions;
import com.valdanor.pinduoduo.galerie.upload.api.UploadSession;
import com.valdanor.pinduoduo.galerie.upload.config.GalerieThreadManager;
import com.valdanor.pinduoduo.upload.entity.BaseUploadReq;
import com.valdanor.pinduoduo.upload.entity.ImageUploadResponse;
import com.valdanor.pinduoduo.upload.entity.SimpleUploadReq;
import com.valdanor.pinduoduo.upload.entity.SyncUploadReq;
import com.valdanor.pinduoduo.upload.entity.UploadErrorEntity;
import com.valdanor.pinduoduo.galerie.upload.task.FileUploadTask;
import com.valdanor.pinduoduo.galerie.upload.task.FileSyncUploadTask;
import com.valdanor.pinduoduo.galerie.upload.task.ImageUploadTask;
import com.valdanor.pinduoduo.galerie.upload.task.ImageSyncUploadTask;
import com.valdanor.pinduoduo.galerie.upload.task.SyncUploader;
import com.valdanor.pinduoduo.galerie.upload.task.VideoFlowUploadTask;
import com.valdanor.pinduoduo.galerie.upload.task.VideoUploadTask;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;

import okhttp3.Dns;

@Keep
public class GalerieService {

    private static final String TAG = "Galerie.Upload.GalerieService";
    /**
     * Possible values of getNetworkEnvironment; DefaultInnerImpl returns 0, which is
     * PUBLIC_NETWORK.
     */
    public static final int PUBLIC_NETWORK = 0;//公网
    public static final int OFFICE_NETWORK = 1;//办公网


    /**
     * Candidate app ids; DefaultInnerImpl reports APPID_C, which the wrap methods then copy into
     * every request.
     */
    public static final String APPID_C = "3";   //C端
    public static final String APPID_B = "4";   //B端
    public static final String APPID_OTHERS = "10";   //其他类型

    private Dns dns;
    private boolean isDebug = false;
    private String appId = "3";
    private int networkEnvironment = PUBLIC_NETWORK;
    /**
     * Source of every per-request option. It is set in the constructor and replaced only by a
     * non-null argument to setGalerieInnerImpl, so it is never null once getInstance returns.
     */
    private UploadOptions innerImpl;

    /**
     * Class instantiated through its no-arg constructor during construction. It is read nowhere
     * else, so assigning it after the singleton exists changes nothing.
     */
    private static Class<? extends UploadOptions> realCallBackClass;

    /**
     * Holder idiom: the JVM creates the instance when it first initialises SingletonHolder, on the
     * first call, and does so exactly once even across threads.
     */
    public static GalerieService getInstance() {
        return GalerieService.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final GalerieService instance = new GalerieService();
    }

    private GalerieService() {
        // 初始化回调
        initCallbackInstance();

        // 初始化线程池
        GalerieThreadManager threadManager = GalerieThreadManager.Holder.INSTANCE;
        // The async upload methods queue tasks on GalerieThreadManager, so its executor and
        // scheduler must be set here. This happens before getInstance can hand out an instance to
        // call them on.
        SubThreadBiz biz = SubThreadBiz.GalerieUpload;
        threadManager.executor = ThreadPoolDelegate.Holder.INSTANCE.getSubThreadExecutor(biz);
        threadManager.scheduler = ThreadPoolDelegate.Holder.INSTANCE.getSubThreadHandler(biz);
        Logger.i("Galerie.Upload.GalerieThreadManager", "GalerieThreadManager init");
    }

    /**
     * The finally block runs even when newInstance throws, for example when there is no accessible
     * no-arg constructor. So innerImpl falls back to DefaultInnerImpl on any failure or when no
     * class is set.
     */
    private void initCallbackInstance() {
        if (innerImpl == null) {
            try {
                if (realCallBackClass != null) {
                    innerImpl = realCallBackClass.newInstance();
                    if (innerImpl != null) {
                        Logger.i(TAG, "C impl success, appId:%s, networkEnvironment:%d, isDebug:%b", innerImpl.getAppId(), innerImpl.getNetworkEnvironment(), innerImpl.isDebug());
                        if (innerImpl.getDns() != null) {
                            Logger.i(TAG, "C dns success");
                        }
                    }
                }
            } catch (Exception e) {
                Logger.i(TAG, e.toString());
            } finally {
                // 未设置实现类时，使用内部实现
                if (innerImpl == null) {
                    innerImpl = new GalerieService.DefaultInnerImpl();
                    Logger.i(TAG, "use default impl");
                }
            }
        }

    }

    /**
     * Overwrites appId, isDebug and networkEnvironment on the caller's request in place and
     * returns that same object. The values are read from innerImpl at call time, so a later
     * setGalerieInnerImpl affects only requests wrapped afterwards.
     */
    private SyncUploadReq wrapFileRequest(@NonNull SyncUploadReq req) {
        String curAppId =  getAppId();
        int curNetworkEnvironment = getNetworkEnvironment();
        boolean curIsDebug =  isDebug();

        req.appId = curAppId;
        req.isDebug = curIsDebug;
        req.networkEnvironment = curNetworkEnvironment;
        return req;
    }

    /**
     * Same in-place stamping as wrapFileRequest, applied to image requests.
     */
    private SimpleUploadReq wrapImageRequest(@NonNull SimpleUploadReq req) {
        String curAppId = getAppId();
        int curNetworkEnvironment = getNetworkEnvironment();
        boolean curIsDebug = isDebug();

        req.appId = curAppId;
        req.isDebug = curIsDebug;
        req.networkEnvironment = curNetworkEnvironment;
        return req;
    }


    /**
     * 异步上传文件
     * @param req 上传请求
     */
    public void asyncUpload(@NonNull SyncUploadReq req) {
        // Every upload method shares the SyncUploader singleton. Here the task only wraps the
        // stamped request and is queued on the executor configured in the constructor, so the call
        // returns without waiting for the upload.
        SyncUploader uploader = SyncUploader.Holder.INSTANCE;
        FileUploadTask task = new FileUploadTask(uploader, wrapFileRequest(req));
        GalerieThreadManager.Holder.INSTANCE.execute("", task);
    }


    /**
     * Same flow as the file asyncUpload, with a video-flow task type.
     */
    public void asyncVideoFlowUpload(@NonNull SyncUploadReq req) {
        SyncUploader uploader = SyncUploader.Holder.INSTANCE;
        VideoFlowUploadTask task = new VideoFlowUploadTask(uploader, wrapFileRequest(req));
        GalerieThreadManager.Holder.INSTANCE.execute("", task);
    }

    /**
     * Same flow as the file asyncUpload, with a video task type.
     */
    public void asyncVideoUpload(@NonNull SyncUploadReq req) {
        SyncUploader uploader = SyncUploader.Holder.INSTANCE;
        VideoUploadTask task = new VideoUploadTask(uploader, wrapFileRequest(req));
        GalerieThreadManager.Holder.INSTANCE.execute("", task);
    }
    /**
     * 取消异步上传
     * @param req 上传请求
     */
    public boolean cancelAsyncUpload(@NonNull BaseUploadReq req) {
        // Returns false instead of throwing on null. Any non-null request returns true, whether or
        // not its upload is still running.
        if (req == null) {
            return false;
        }
        UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
        builder.errorCode = 18;
        builder.errorMsg = "Task Is Canceled";
        UploadErrorEntity error = builder.build();
        // The cancel error, code 18, goes to the file task singleton for a SyncUploadReq and to
        // the image one for a SimpleUploadReq. Other BaseUploadReq subtypes get no notification
        // but are still flagged canceled below.
        if (req instanceof SyncUploadReq) {
            FileSyncUploadTask.InstanceHolder.INSTANCE.notifyFinish(error, req, null);
        } else if (req instanceof SimpleUploadReq) {
            ImageSyncUploadTask.InstanceHolder.INSTANCE.notifyFinish(error, req, null);
        }
        Logger.i("Galerie.Upload.UploadFileServiceImpl", "cancel task, req:" + req.toString());
        req.canceled = true;
        req.onCancel();
        return true;
    }

    /**
     * 取消同步上传
     * @param req 上传请求
     */
    public boolean cancelSyncUpload(@NonNull BaseUploadReq req) {
        // Same steps and results as cancelAsyncUpload; only the log line moves after the canceled
        // flag and onCancel.
        if (req == null) {
            return false;
        }
        UploadErrorEntity.Builder builder = new UploadErrorEntity.Builder();
        builder.errorCode = 18;
        builder.errorMsg = "Task Is Canceled";
        UploadErrorEntity error = builder.build();
        if (req instanceof SyncUploadReq) {
            FileSyncUploadTask.InstanceHolder.INSTANCE.notifyFinish(error, req, null);
        } else if (req instanceof SimpleUploadReq) {
            ImageSyncUploadTask.InstanceHolder.INSTANCE.notifyFinish(error, req, null);
        }
        req.canceled = true;
        req.onCancel();
        Logger.i("Galerie.Upload.UploadFileServiceImpl", "cancel task, req:" + req.toString());
        return true;
    }

    /**
     * 同步上传图片
     * @param req 上传请求
     */
    public ImageUploadResponse syncUpload(@NonNull SimpleUploadReq req) {
        // Runs the upload through SyncUploader on the calling thread and returns its response
        // directly, with no task or executor involved.
        return SyncUploader.Holder.INSTANCE.syncUploadImage(wrapImageRequest(req));
    }

    /**
     * 同步上传文件
     * @param req 上传请求
     */
    public String syncUpload(@NonNull SyncUploadReq req) {
        // File variant of the synchronous path; the result comes back as the String from
        // syncUploadFile.
        return SyncUploader.Holder.INSTANCE.syncUploadFile(wrapFileRequest(req));
    }


    /**
     * 异步上传图片
     * @param req 上传请求
     */
    public void asyncUpload(@NonNull SimpleUploadReq req) {
        SyncUploader uploader = SyncUploader.Holder.INSTANCE;
        ImageUploadTask task = new ImageUploadTask(uploader, wrapImageRequest(req));
        GalerieThreadManager.Holder.INSTANCE.execute("", task);
    }


    /*---------------------------------------- about dns ----------------------------------------*/
    public Dns getDns() {
        // Falls back to Dns.SYSTEM when the options return null. Otherwise it returns the result
        // of a second getDns call on the same implementation.
        return getGalerieInnerImpl().getDns() == null ? Dns.SYSTEM : getGalerieInnerImpl().getDns();
    }
    /*---------------------------------------- about appId ----------------------------------------*/
    private String getAppId() {
        return getGalerieInnerImpl().getAppId();
    }
    /*---------------------------------------- about network ----------------------------------------*/
    private int getNetworkEnvironment() {
        return getGalerieInnerImpl().getNetworkEnvironment();
    }
    /*---------------------------------------- about isDebug ----------------------------------------*/
    private boolean isDebug() {
        return  getGalerieInnerImpl().isDebug();
    }
    @NonNull
    public UploadOptions getGalerieInnerImpl() {
        return innerImpl;
    }

    /**
     * A null argument is ignored and the current implementation is kept, which preserves the
     * non-null result of getGalerieInnerImpl.
     */
    public void setGalerieInnerImpl(@NonNull UploadOptions galerieInnerImpl) {
        if (galerieInnerImpl != null) {
            this.innerImpl = galerieInnerImpl;
            Logger.i(TAG, "set impl not null, appId : %s, networkEnvironment : %d, isDebug : %b", galerieInnerImpl.getAppId(), galerieInnerImpl.getNetworkEnvironment(), galerieInnerImpl.isDebug());
        }

    }

    /**
     * Options used when no other UploadOptions is available. They give fixed hosts with the
     * signature host equal to the API host, system DNS, and no session. Tokens, user agent and
     * channel are empty, the network is 0, debug and IPv6 are off, and the app id is APPID_C.
     */
    public static class DefaultInnerImpl implements UploadOptions {
        /**
         * The private constructor is still reachable from the enclosing class, which is how
         * initCallbackInstance creates the fallback.
         */
        private DefaultInnerImpl() {
        }

        @Override
        public UploadCredential getCredential() {
            return new UploadCredential() {
                @NonNull
                @Override
                public String getApiHost() {
                    return "api.shop.example";
                }

                @NonNull
                @Override
                public String getUploadHost() {
                    return "file.shop.example";
                }

                @NonNull
                @Override
                public String getSignatureHost() {
                    return "api.shop.example";
                }
            };
        }

        @Override
        public Dns getDns() {
            return Dns.SYSTEM;
        }

        @Override
        public UploadSession getSession() {
            return null;
        }

        @Override
        public String getAccessToken() {
            return "";
        }

        @Override
        public int getNetworkEnvironment() {
            return 0;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public boolean isIpv6Enabled() {
            return false;
        }

        @Override
        public UploadPathEnvironment getEnvironment() {
            return UploadPathEnvironment.DEFAULT_ENVIRONMENT;
        }

        @Override
        public String getUserAgent() {
            return "";
        }

        @Override
        public String getAntiToken() {
            return "";
        }

        @Override
        public String getAppId() {
            return APPID_C;
        }

        @Override
        public String getChannel() {
            return "";
        }
    }

}
