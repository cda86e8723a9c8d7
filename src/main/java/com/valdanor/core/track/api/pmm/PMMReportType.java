package com.valdanor.core.track.api.pmm;

/**
 * The kinds of PMM report, in the order of the report models; each has a model number (the
 * sampling key), a category (its hundreds) and the path it is sent to.
 */
public enum PMMReportType {
    /**
     * The model numbers are grouped by hundreds. A new type must stay inside its family's hundred,
     * or getCategory files it elsewhere; for example, 301 / 100 = 3.
     */
    API_REPORT(100, "api"),
    APP_PAGE_REPORT(200, "app_page"),
    WEB_PAGE_REPORT(201, "web_page"),
    STATIC_RESOURCE_REPORT(300, "static"),
    STATIC_IMAGE_REPORT(301, "static"),
    STATIC_VIDEO_REPORT(302, "static"),
    CUSTOM_REPORT(400, "defined"),
    API_ERROR_REPORT(500, "api_error"),
    RESOURCE_ERROR_REPORT(501, "resource_error"),
    CUSTOM_ERROR_REPORT(502, "custom_error"),
    FRONT_LOG_REPORT(600, "front_log");

    private final int type;
    private final String path;

    PMMReportType(int type, String path) {
        this.type = type;
        // Several types share a path; the three static ones all go to "/api/pmm/static". The path
        // alone does not tell the type.
        this.path = "/api/pmm/" + path;
    }

    /** The model number, e.g. 400 for custom reports. */
    public int getType() {
        return type;
    }

    /** The model family: 1 api, 2 page, 3 static resources, 4 custom, 5 errors, 6 front logs. */
    public int getCategory() {
        return type / 100;
    }

    public String getPath() {
        return path;
    }
}
