/*
 * Immutable record of one network request's outcome: request string, duration, bytes sent and
 * received, error code, link type, task id and remote IP. equals compares all eight fields, and
 * hashCode mixes the same fields, so equal objects hash equally.
 */
package com.valdanor.basiccomponent.titan.info;

public class TaskInfo {
    /**
     * Constants for the numeric codes that the type field holds.
     */
    public static final int LONGLINK = 1;
    public static final int SHORTLINK = 2;

    public static final int POLLING_TASK_ID = -2;

    //请求cgi串
    private String cgi;
    //请求的时间
    private int taskTime;
    //请求的发包大小
    private int sendSize;
    //请求收包大小
    private int receiveSize;
    //错误码
    private int code;
    //请求 类型 1：长连接，2：短连接
    private int type;
    /**
     * Compared and hashed like the other fields; POLLING_TASK_ID is a predefined value it may
     * hold.
     */
    private int taskId;
    //请求的远端IP
    private String remoteIP;

    /**
     * Stores each argument as given; with no setters, the fields stay fixed after construction.
     */
    public TaskInfo(String cgi, int taskTime, int sendSize, int receiveSize, int code, int type, int taskId, String remoteIP) {
        this.cgi = cgi;
        this.taskTime = taskTime;
        this.sendSize = sendSize;
        this.receiveSize = receiveSize;
        this.code = code;
        this.type = type;
        this.taskId = taskId;
        this.remoteIP = remoteIP;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // plain TaskInfo, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        TaskInfo taskInfo = (TaskInfo) o;

        if (taskTime != taskInfo.taskTime) return false;
        if (sendSize != taskInfo.sendSize) return false;
        if (receiveSize != taskInfo.receiveSize) return false;
        if (code != taskInfo.code) return false;
        if (type != taskInfo.type) return false;
        if (taskId != taskInfo.taskId) return false;
        // Two null cgi values count as equal, but a null and a non-null value do not; remoteIP
        // below follows the same rule.
        if (cgi != null ? !cgi.equals(taskInfo.cgi) : taskInfo.cgi != null) return false;
        return remoteIP != null ? remoteIP.equals(taskInfo.remoteIP) : taskInfo.remoteIP == null;
    }

    @Override
    public int hashCode() {
        // Null strings contribute 0. For example, with cgi and remoteIP null, taskTime 1 and the
        // rest 0, the steps give 1, 31, 961, 29791, 923521, 28629151 and then 887503681; larger
        // inputs wrap silently on int overflow.
        int result = cgi != null ? cgi.hashCode() : 0;
        result = 31 * result + taskTime;
        result = 31 * result + sendSize;
        result = 31 * result + receiveSize;
        result = 31 * result + code;
        result = 31 * result + type;
        result = 31 * result + taskId;
        result = 31 * result + (remoteIP != null ? remoteIP.hashCode() : 0);
        return result;
    }

    public String getCgi() {
        return cgi;
    }

    public int getCode() {
        return code;
    }

    public int getReceiveSize() {
        return receiveSize;
    }

    public String getRemoteIP() {
        return remoteIP;
    }

    public int getSendSize() {
        return sendSize;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTaskTime() {
        return taskTime;
    }

    public int getType() {
        return type;
    }



    @Override
    public String toString() {
        return "TaskInfo{" +
                "cgi='" + cgi + '\'' +
                ", taskTime=" + taskTime +
                ", sendSize=" + sendSize +
                ", receiveSize=" + receiveSize +
                ", code=" + code +
                ", type=" + type +
                ", taskId=" + taskId +
                ", remoteIP='" + remoteIP + '\'' +
                '}';
    }
}
