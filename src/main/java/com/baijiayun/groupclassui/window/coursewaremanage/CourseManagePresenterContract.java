/*
 * Presenter side of the courseware window. setRouter must come first, because the other calls
 * reach the live room through it; paths identify uploads in the view's callbacks.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

/** What the courseware window asks of its presenter. */
public interface CourseManagePresenterContract extends BasePresenter {
    void setRouter(IRouter router);

    void sendImageShape(String path);

    void sendPPTDocument(String path, boolean isAnim);

    void requestDocViewUpdate(LPDocListViewModel.DocModel doc);

    void requestH5DocViewUpdate(LPDocumentModel doc);
}
