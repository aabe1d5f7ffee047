/*
 * Holds the current page name and title in one shared instance, created on the first getInstance
 * call through the holder class; both values are null until set, and each setter overwrites the
 * previous value.
 */
package com.reyun.solar.engine.autotrack;

/**
 * 记录页面名称和页面标题
 */
public class PageInfo {
    private String pageTitle;
    private String pageName;

    public static PageInfo getInstance() {
        return PageInfo.InstanceHolder.instance;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    private PageInfo() {
    }

    private static final class InstanceHolder {
        private static final PageInfo instance = new PageInfo();
    }
}
