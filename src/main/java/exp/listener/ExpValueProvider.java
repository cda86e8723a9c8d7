/*
 * Single-method lookup of an experiment value by key, with a default.
 */
package exp.listener;

public interface ExpValueProvider {
    /**
     * 获取特定key的实验值
     */
    String getExpValue(String key, String defValue);
}
