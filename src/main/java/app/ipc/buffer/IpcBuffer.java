/*
 * Parcelable wrapper that carries a byte array between processes. The bytes go inline in the
 * Parcel, or, when the array is longer than threshold, through a MemoryFile shared-memory region
 * whose file descriptor travels in the Parcel instead. writeToParcel picks the path, falls back to
 * inline bytes when the region cannot be set up, and records its choice in a flag byte. The Parcel
 * constructor reads the fields back in the same order and leaves the bytes null on any read
 * failure. Shared-memory outcomes are sent as report events, and failures also raise the static
 * failCount.
 */
package app.ipc.buffer;

import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import app.util.StringHelper;

import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.core.track.api.pmm.params.ErrorReportParams;

import report.params.CustomReportParams;

import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IpcBuffer implements Parcelable {

    private static final String ImpTag = "IPCBuffer";

    private static final int PMM_EVENT_ID = 90354;

    /**
     * Counts failed shared-memory writes and reads across all instances in this process; nothing
     * here resets it.
     */
    public final static AtomicInteger failCount = new AtomicInteger(0);

    @Nullable
    public final byte[] bytes;

    public final int length;

    /**
     * Not final: writeToParcel sets it on the sending side, and the Parcel constructor sets it
     * from the flag byte.
     */
    public boolean isUseSharedMemory;

    public final String name;

    /**
     * Byte length above which writeToParcel tries shared memory; a negative value keeps every
     * write inline.
     */
    public final long threshold;


    public static final Creator<IpcBuffer> CREATOR = new Creator<IpcBuffer>() {
        @Override
        public IpcBuffer createFromParcel(Parcel parcel) {
            return new IpcBuffer(parcel);
        }

        @Override
        public IpcBuffer[] newArray(int i) {
            return new IpcBuffer[i];
        }
    };

    /**
     * name comes from tag plus this object's hashCode, or from the hashCode alone when tag is null
     * or empty, and it names the MemoryFile region on write. length is 0 for a null array.
     */
    public IpcBuffer(@Nullable String tag, @Nullable byte[] bytes, long threshold) {
        this.length = bytes == null ? 0 : bytes.length;
        this.threshold = threshold;

        this.bytes = bytes;

        if (tag == null || tag.isEmpty()) {
            this.name = StringHelper.builderFrom("").append(hashCode()).toString();
        } else {
            this.name = StringHelper.joinTwo(tag, "_").append(hashCode()).toString();
        }

        Logger.i(ImpTag, StringHelper.builderFrom("create:name:").append(name).append(" length:").append(this.length).toString());
    }

    @Override
    public String toString() {
        StringBuilder builder = StringHelper.builderFrom("IPCBuffer{");
        builder.append("bytes=").append(Arrays.toString(bytes));
        builder.append(", bytesLength=").append(length);
        builder.append(", isUseSharedMemory=").append(isUseSharedMemory);
        builder.append(", name='");
        StringHelper.appendChar(builder, name, '\'', ", threshold=");
        return StringHelper.appendLongChar(builder, threshold, '}');
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order written here (threshold, length, name, flag byte, payload) must match the
        // Parcel constructor exactly, because a Parcel carries no field names.
        parcel.writeLong(threshold);
        parcel.writeInt(length);
        parcel.writeString(name);

        ParcelFileDescriptor parcelFileDescriptor = null;

        // Stays inline unless threshold is non-negative, bytes exist and length exceeds threshold.
        // With threshold 1024, a 4096-byte array takes the shared-memory path and a 1024-byte one
        // stays inline; with threshold -1 every array stays inline.
        if (threshold < 0 || length <= threshold || bytes == null) {
            isUseSharedMemory = false;
        } else {
            //init ParcelFileDescriptor
            String name = this.name;
            int size = bytes.length;

            // 创建MemoryFile
            MemoryFile mf = null;
            try {
                // The region is sized to the array so that the reader can read back exactly length
                // bytes.
                mf = new MemoryFile(name, size);
                // 反射获取 FileDescriptor
                final Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
                FileDescriptor fileDescriptor = (FileDescriptor) method.invoke(mf);

                // A null descriptor counts as a failure; parcelFileDescriptor stays null, so the
                // write falls back to inline bytes.
                if (fileDescriptor == null) {
                    String msg = "reflect method 'getFileDescriptor' error, fileDescriptor is null.";
                    Logger.e(ImpTag, msg);
                    failCount.incrementAndGet();
                    reportEvent("write_fail", threshold, name, msg);
                } else {
                    mf.writeBytes(bytes, 0, 0, bytes.length);
                    // The descriptor is duplicated before the finally block closes the MemoryFile,
                    // so the duplicate still refers to the region for the receiving process.
                    ParcelFileDescriptor dup = ParcelFileDescriptor.dup(fileDescriptor);
                    String msg = "write success";
                    reportEvent("write_succ", threshold, name, msg);
                    parcelFileDescriptor = dup;
                }
            } catch (Exception e) {
                String msg = "createParcelFileDescriptor e:" + e;
                Logger.e(ImpTag, msg);
                failCount.incrementAndGet();
                reportEvent("write_fail", threshold, name, msg);
            } finally {
                if (mf != null) {
                    mf.close();
                }
            }

            isUseSharedMemory = parcelFileDescriptor != null;
        }
        //is useSharedMemory
        parcel.writeByte((byte) (isUseSharedMemory ? 1 : 0));

        if (isUseSharedMemory) {
            parcel.writeParcelable(parcelFileDescriptor, i);
            if (parcelFileDescriptor != null) {
                try {
                    // Closed once written; a failure to close is reported as an error but does not
                    // stop the write.
                    parcelFileDescriptor.close();
                } catch (Throwable e) {
                    ITracker.PMMReport().reportError(new ErrorReportParams.Builder()
                            .setModule(30097)
                            .setErrorCode(101)
                            .setErrorMsg(StringHelper.builderFrom("parcelFileDescriptor finalize close error:").append(e.getMessage()).toString())
                            .build());
                }
            }
        } else {
            // A null array is written as such, and createByteArray on the reading side returns
            // null for it.
            parcel.writeByteArray(bytes);
        }

        Logger.i(ImpTag, "Parcel write name:%s, length:%d, isUseSharedMemory:%s", name, length, isUseSharedMemory);
    }

    public IpcBuffer(Parcel parcel) {
        this.threshold = parcel.readLong();
        this.length = parcel.readInt();
        this.name = parcel.readString();
        this.isUseSharedMemory = parcel.readByte() != 0;
        if (isUseSharedMemory) {
            ParcelFileDescriptor parcelFileDescriptor = parcel.readParcelable(ParcelFileDescriptor.class.getClassLoader());
            //read bytes

            if (parcelFileDescriptor != null) {
                ParcelFileDescriptor.AutoCloseInputStream fileInputStream =
                        new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
                // Sized from the length read off the parcel and filled by one read call. A count
                // that differs, for example 3000 of 4096, sets the bytes to null rather than
                // keeping a partial array.
                byte[] b = new byte[this.length];
                try {
                    int i = fileInputStream.read(b);
                    if (i != this.length) {
                        String msg = "read failed: length(" + i + ") not equals bytes length(" + length + ")";
                        Logger.e(ImpTag, msg);
                        reportEvent("read_fail", threshold, this.name, msg);
                        failCount.incrementAndGet();
                        ITracker.PMMReport().reportError(new ErrorReportParams.Builder()
                                .setModule(30097)
                                .setErrorCode(101)
                                .setErrorMsg(msg)
                                .build());
                        b = null;
                    } else {
                        String msg = "read success";
                        reportEvent("read_succ", threshold, this.name, msg);
                    }
                } catch (Exception e) {
                    String msg = "read failed: error:" + e;
                    Logger.e(ImpTag, msg);
                    b = null;
                    reportEvent("read_fail", threshold, this.name, msg);
                    failCount.incrementAndGet();
                    ITracker.PMMReport().reportError(new ErrorReportParams.Builder()
                            .setModule(30097)
                            .setErrorCode(101)
                            .setErrorMsg(msg)
                            .build());
                } finally {
                    try {
                        // AutoCloseInputStream closes its descriptor when it closes, so this
                        // releases the descriptor on both the success and the failure path.
                        fileInputStream.close();
                    } catch (Exception e) {
                        Logger.e(ImpTag, "parcelFileDescriptor close error:%s", e);
                    }
                }
                this.bytes = b;
            } else {
                String msg = "read name:" + this.name + " parcelFileDescriptor is null, return null.";
                Logger.i(ImpTag, msg);
                reportEvent("read_fail", threshold, this.name, msg);
                failCount.incrementAndGet();
                ITracker.PMMReport().reportError(new ErrorReportParams.Builder()
                        .setModule(30097)
                        .setErrorCode(101)
                        .setErrorMsg(msg)
                        .build());
                // With no descriptor there is nothing to read, so bytes are null while length
                // still holds the sender's count.
                this.bytes = null;
            }
        } else {
            this.bytes = parcel.createByteArray();
        }
        Logger.i(ImpTag, "Parcel read name:%s, length:%d, isUseSharedMemory:%s", name, length, isUseSharedMemory);
    }

    /**
     * Sends one custom report under PMM_EVENT_ID, with the event name as a tag and threshold, msg
     * and name as extras; threshold is turned into a string.
     */
    public static void reportEvent(String event, long threshold, String name, String msg) {
        Map<String, String> tag = StringHelper.singletonMap("event", event);
        Map<String, String> e = new HashMap<>();
        e.put("threshold", threshold + "");
        e.put("msg", msg);
        e.put("name", name);

        CustomReportParams.Builder builder = new CustomReportParams.Builder();
        builder.id = PMM_EVENT_ID;
        builder.tags = tag;
        builder.extras = e;
        CustomReportParams params = builder.build();

        ITracker.PMMReport().submit(params);
    }
}
