package com.baijiayun.livecore.models;

public class LPDocumentModel {
    /** ext keeps its leading dot (".pptx"); pptUrl is set for an animated document. */
    public String id, name, ext, pptUrl;
    public int pageId;
    public LPDocPageInfoModel pageInfoModel;
    /**
     * Page, step and scroll extras of the document, as in a doc update.
     */
    public LPDocUpdateExtraModel extraModel;

    public static class LPDocPageInfoModel {
        public int[] pageIds;
        /** url is the document's file URL. */
        public String url, urlPrefix;
    }
}
