/*
 * Turns a playback DataSource into a CoreDataSource of one of three kinds: type 1 wraps a stream
 * for files under /android_asset/, type 2 carries a path or URI string, and type 3 carries a raw
 * file descriptor. resolveDataSource picks the kind from the URI scheme. Other URIs are opened
 * through the content resolver, and if opening fails it falls back to the URI string.
 * createFdDataSource duplicates the opened descriptor so the core keeps its own fd after the asset
 * descriptor is closed. Two flow-control flags are read once per instance.
 */
package app.player.session;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.shell.AppShell;
import app.shell.FlowControlShell;

import com.media.tronplayer.source.CoreDataSource;
import com.media.tronplayer.source.StreamDataSource;
import com.valdanor.pdd_av_foundation.pddplayerkit.entity.DataSource;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DataSourceResolver extends PlayerEventSink {
    /**
     * Both flags are read when the instance is built, so a later flow-control change applies only
     * to resolvers created afterwards.
     */
    public boolean preDecodeEnabled = FlowControlShell.getInstance().isFlowControl("ab_enable_pre_decoder_5571", true);
    public boolean rtcPreDecodeEnabled = FlowControlShell.getInstance().isFlowControl("ab_enable_rtc_pre_decoder_5630", false);

    public DataSourceResolver(@NonNull PlayerHost playerHost) {
        super(playerHost);
    }

    /**
     * Returns null only when the content resolver yields no descriptor. A missing default ringtone
     * throws FileNotFoundException, and throwables other than SecurityException and IOException
     * are rethrown after the descriptor is closed.
     */
    @Nullable
    public CoreDataSource resolveDataSource(DataSource dataSource) throws Exception {
        Context context = AppShell.getInstance().getContext();
        Uri uri = dataSource.getUri();
        if (URLUtil.isHttpsUrl(uri.toString()) || URLUtil.isHttpUrl(uri.toString())) {
            uri = Uri.parse(uri.toString());
        }
        String scheme = uri.getScheme();
        AssetFileDescriptor assetFileDescriptor = null;
        CoreDataSource coreDataSource = null;
        if ("file".equals(scheme)) {
            // "/android_asset/" is 15 characters, so substring(15) leaves the asset-relative name;
            // for example "/android_asset/clips/a.mp4" gives "clips/a.mp4".
            if (uri.getPath() != null && uri.getPath().startsWith("/android_asset/")) {
                String substring = uri.getPath().substring(15);
                PlayerLogger.i("DataSourceHandler", this.tag, "use asset source: " + uri.getPath());
                StreamDataSource create = StreamDataSource.create(context, substring);
                // When create returns null, control falls through to the type 2 source below,
                // which keeps the full /android_asset/ path.
                if (create != null) {
                    coreDataSource = new CoreDataSource();
                    coreDataSource.type = 1;
                    coreDataSource.mediaDataSource = create;
                    return coreDataSource;
                }
            }
            CoreDataSource pathDataSource = new CoreDataSource();
            pathDataSource.type = 2;
            pathDataSource.path = uri.getPath();
            return pathDataSource;
        }
        // A settings URI is swapped for the actual default URI of its ringtone type; a null result
        // is reported as FileNotFoundException.
        if ("content".equals(scheme) && "settings".equals(uri.getAuthority())) {
            uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.getDefaultType(uri));
            if (uri == null) {
                throw new FileNotFoundException("Failed to resolve default ringtone");
            }
        }
        try {
            // Every remaining scheme, content URIs included, is opened read-only through the
            // content resolver.
            assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (assetFileDescriptor == null) {
                return null;
            }
            // createFdDataSource stores a detached duplicate, so closing the asset descriptor at
            // the end of this method leaves the core's fd open.
            coreDataSource = createFdDataSource(assetFileDescriptor.getFileDescriptor());
        } catch (SecurityException | IOException e) {
            if (assetFileDescriptor != null) {
                assetFileDescriptor.close();
            }
            PlayerLogger.d("DataSourceHandler", this.tag, "Couldn't open file on client side, trying server side");
            String uriString = uri.toString();
            CoreDataSource pathDataSource = new CoreDataSource();
            pathDataSource.type = 2;
            pathDataSource.path = uriString;
            return pathDataSource;
        } catch (Throwable th) {
            if (assetFileDescriptor != null) {
                assetFileDescriptor.close();
            }
            throw th;
        }
        // Reached only on success; the descriptor is closed here because the result no longer
        // depends on it.
        assetFileDescriptor.close();
        return coreDataSource;
    }

    /**
     * Whoever receives the returned source owns the detached fd number, since detachFd hands
     * ownership of the descriptor to the caller.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Nullable
    public final CoreDataSource createFdDataSource(FileDescriptor fileDescriptor) throws Exception {
        // dup yields a new descriptor number independent of the caller's, so the caller may close
        // its own descriptor afterwards.
        ParcelFileDescriptor dup = ParcelFileDescriptor.dup(fileDescriptor);
        CoreDataSource coreDataSource;
        try {
            coreDataSource = new CoreDataSource();
            coreDataSource.type = 3;
            coreDataSource.fd = dup.detachFd();
        } catch (Throwable th) {
            if (dup != null) {
                try {
                    dup.close();
                } catch (Throwable closeError) {
                    th.addSuppressed(closeError);
                }
            }
            throw th;
        }
        // The stored fd number was detached from dup, so closing dup here leaves it open for the
        // core.
        dup.close();
        return coreDataSource;
    }
}
