package download.core.breakpoint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Breakpoints of the downloads of this process, and the id of each url and file: the same url
 * saved to the same file always gets the same id.
 */
public class BreakpointStore {

    private final Map<Integer, BreakpointInfo> infos = new ConcurrentHashMap<>();

    private final Map<String, Integer> ids = new ConcurrentHashMap<>();

    private final AtomicInteger nextId = new AtomicInteger(1);

    /**
     * Ids start at 1, are never reused, and live only in memory, so a new process numbers again
     * from 1.
     */
    public int findOrCreateId(@NonNull String url, @NonNull String path) {
        String key = url + "|" + path;
        Integer id = ids.get(key);
        if (id == null) {
            // Checked again under the lock, so two threads with a new key cannot get two ids.
            synchronized (ids) {
                id = ids.get(key);
                if (id == null) {
                    id = nextId.getAndIncrement();
                    ids.put(key, id);
                }
            }
        }
        return id;
    }

    @Nullable
    public BreakpointInfo get(int id) {
        return infos.get(id);
    }

    public void update(@NonNull BreakpointInfo info) {
        // Replaces any breakpoint with the same id.
        infos.put(info.id, info);
    }

    /**
     * Only the breakpoint goes. The url-and-path id stays, so a new download of the same pair gets
     * the same id.
     */
    public void remove(int id) {
        infos.remove(id);
    }
}
