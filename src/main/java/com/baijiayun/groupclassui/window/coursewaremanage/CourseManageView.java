package com.baijiayun.groupclassui.window.coursewaremanage;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.groupclassui.base.BaseView;

/** What the courseware presenter tells its window; called on the main thread. */
public interface CourseManageView extends BaseView {
    /**
     * Path is the key for all later calls about that file.
     */
    void addUploadDocument(String path);

    /**
     * Called on success and on failure alike.
     */
    void removeUploadDocument(String path);

    void startTranslate(String path);

    void translateProgress(String path, int progress);

    void uploadFailure(HttpException error, String path);

    void uploadProgress(String path, int progress);

    void notifyExceedH5PPT();
}
