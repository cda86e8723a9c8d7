/*
 * Mutable record of one load attempt's retry details. Its only fixed field is a sequence id drawn
 * from a shared counter, so records sort by creation order and print as one line.
 */
package app.cdn.monitor;

import java.util.concurrent.atomic.AtomicLong;

public class LoadRecord implements Comparable {

    public String retryType;
    public String fetchType;
    public String retryUrl;
    public final long id;
    /**
     * Shared by all instances; getAndIncrement gives each new record a distinct id starting at 0,
     * even across threads.
     */
    public static final AtomicLong ID_GENERATOR = new AtomicLong(0);
    public long costTime;
    public int retryTimes;
    public String exceptionDesc;
    public int exceptionCode;


    public LoadRecord() {
        this.id = ID_GENERATOR.getAndIncrement();
    }

    @Override
    public int compareTo(Object obj) {
        // A null argument compares as equal; any argument that is not a LoadRecord throws
        // ClassCastException on the cast below.
        if (obj == null) {
            return 0;
        } else {
            // Records created earlier have smaller ids and sort first; for example, id 3 against
            // id 7 gives -4.
            return (int) (this.id - ((LoadRecord) obj).id);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("RetryParams{id=");
        builder.append(this.id);
        builder.append(", retryType='");
        builder.append(this.retryType);
        builder.append('\'');
        builder.append(", fetchType='");
        builder.append(this.fetchType);
        builder.append('\'');
        builder.append(", retryUrl='");
        builder.append(this.retryUrl);
        builder.append('\'');
        builder.append(", costTime=");
        builder.append(this.costTime);
        builder.append(", retryTimes=");
        builder.append(this.retryTimes);
        builder.append(", exceptionDesc='");
        builder.append(this.exceptionDesc);
        builder.append('\'');
        builder.append(", exceptionCode=");
        builder.append(this.exceptionCode);
        builder.append('}');
        return builder.toString();
    }

}
