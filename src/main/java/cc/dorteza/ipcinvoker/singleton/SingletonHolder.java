/*
 * Both the constructor and getInstance throw null, which raises NullPointerException, so neither
 * ever returns.
 */
package cc.dorteza.ipcinvoker.singleton;

public class SingletonHolder {
    public SingletonHolder(){
        throw null;
    }

    public static SingletonHolder getInstance(){
        synchronized (SingletonHolder.class){
            throw null;
        }
    }
}
