package download.core.connection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request of a download: headers are added, it is executed, and the answer is read from
 * the Connected it returns.
 */
public interface DownloadConnection {

    void addHeader(@NonNull String key, @NonNull String value);

    boolean setRequestMethod(@NonNull String method) throws ProtocolException;

    /**
     * The request headers added so far.
     */
    @NonNull
    Map<String, List<String>> getHeaderFields();

    /**
     * Each call builds and runs a new request. OkHttpConnection returns itself as the Connected,
     * so the answer is read from the same object.
     */
    @NonNull
    Connected execute() throws IOException;

    /**
     * OkHttpConnection closes the response and cancels the call here. After that its getters act
     * as if execute had never run.
     */
    void release();

    /**
     * The answer of the request run by execute. OkHttpConnection returns null or throws
     * IOException when asked before execute.
     */
    interface Connected {

        int getResponseCode() throws IOException;

        @NonNull
        InputStream getInputStream() throws IOException;

        @Nullable
        Map<String, List<String>> getResponseHeaders();

        @Nullable
        String getHeaderField(@NonNull String name);

        /**
         * The final url when the request was redirected, else null.
         */
        @Nullable
        String getRedirectUrl();
    }

    /**
     * connectionType is passed through as given; this interface sets no range for it.
     */
    interface Factory {
        @NonNull
        DownloadConnection openConnection(@NonNull String url, int connectionType) throws IOException;
    }
}
