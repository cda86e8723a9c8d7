package impr;

/**
 * Supplies the page identifiers that PageEventBuilder stamps onto every event it builds.
 */
public interface PageInfoProvider {
    /**
     * desc:获取当前页面的pageId
     * 页面必须实现此方法
     *
     * @return String
     */
    String getPageId();

    /**
     * desc:获取当前页面的pageSn
     * 页面必须实现此方法
     *
     * @return String
     */
    String getPageSn();
}
