/*
 * Plain holder for one irisStartInfo row, filled by IrisInfoStore.
 */
package iris.download.db;

public class StartInfo {
    public String irisId;
    public String url;
    public long startTimestamp;
    public String startProcess;
    public String business;
    public int retryCount;
}
