/*
 * Empty marker interface that declares no methods.
 */
package cc.dorteza.ipcinvoker.marker;

public interface IpcTag {
}
