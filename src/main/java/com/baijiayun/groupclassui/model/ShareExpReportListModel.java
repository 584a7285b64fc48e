package com.baijiayun.groupclassui.model;

import java.util.concurrent.ConcurrentHashMap;

/** Expression reports by user number (Gson model). */
public class ShareExpReportListModel {
    /**
     * Keyed by user number; each value holds that user's reports.
     */
    public ConcurrentHashMap<String, ExpReportListItem[]> list = new ConcurrentHashMap<>();

    public static class ExpReportListItem {
        public String userName, userNumber, expUrl;
    }
}
