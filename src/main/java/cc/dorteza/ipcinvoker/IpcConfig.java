package cc.dorteza.ipcinvoker;

/**
 * The IPC invoker's setting, read where a task class cannot be made.
 */
public class IpcConfig {
    /**
     * Shared by the whole process; it reads 0 until something sets it.
     */
    public static int value;
}
