package impr;

import com.valdanor.pinduoduo.event.EventBuilder;

/**
 * Caches the page id and sn once, at construction time.
 */
public class PageEventBuilder {
    public String pageId="";
    public String pageSn="";
    public PageEventBuilder(PageInfoProvider activity) {
        // A null provider leaves both values empty; any other provider supplies both values
        // through its own getters.
        if(null!= activity ) {
            pageSn =activity.getPageSn();
            pageId =activity.getPageId();
        }
    }

    public EventBuilder buildClickEvent() {
        EventBuilder rst = new EventBuilder();
        // "op" is written straight into params, while page fields go through put.
        rst.params.put("op", "click");
        rst.put("page_id", pageId);
        rst.put("page_sn", pageSn);
        return rst;
    }

    public EventBuilder buildImprEvent() {
        EventBuilder rst = new EventBuilder();
        rst.params.put("op", "impr");
        rst.put("page_id", pageId);
        rst.put("page_sn", pageSn);
        return rst;
    }

}
