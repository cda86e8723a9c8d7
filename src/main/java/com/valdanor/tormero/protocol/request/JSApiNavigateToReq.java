/*
 * Holds a page route string and a numeric route type for navigation.
 */
package com.valdanor.tormero.protocol.request;

public class JSApiNavigateToReq {
    
    /**
     * string 页面路由
     */
    private String url;
    /**
     * 路由类型
     */
    private Long navigateType;
    
    /**
     * Boxed, so an unset route type is null, not 0; check before unboxing.
     */
    public Long getNavigateType() {
        return navigateType;
    }
    
    public String getUrl() {
        return url;
    }
    
    public void setNavigateType(Long navigateType) {
        this.navigateType = navigateType;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }
}
