package cc.dorteza.ipcinvoker;

/**
 * What an IPC task's extra info refers to.
 */
public class TaskInfo {
}
