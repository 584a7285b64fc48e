/*
 * Drives courseware uploads through the room's document list view model and reports each stage to
 * CourseManageView, keyed by the local file path. A PPT goes through upload, then translation,
 * then becomes a document added to the room. An image is only uploaded, and its result is
 * published on the GraphBitmapEnable subject. Failures at any stage go through Listener, which
 * drops the path's row and reports the error. setRouter must be called before any other method,
 * since each one reads the live room through the router.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.models.LPDocUpdateExtraModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPH5CoursewareViewModel;

import java.util.Objects;

/** Uploads courseware and opens documents for the courseware window (VM callbacks arrive on the main thread). */
public class CourseManagePresenter implements CourseManagePresenterContract {
    private final CourseManageView view;
    private IRouter router;

    public CourseManagePresenter(CourseManageView view) {
        this.view = view;
    }

    @Override
    public void setRouter(IRouter router) {
        this.router = router;
    }

    private LPDocListViewModel docListVM() {
        return router.getLiveRoom().getDocListVM();
    }

    @Override
    public void sendImageShape(String path) {
        // No upload row is added for images, and progress stays the no-op default, so the view
        // shows nothing while they upload.
        docListVM().uploadDocument(path, new Listener(path) {
            @Override
            public void onSuccess(LPUploadDocModel model) {
                router.getSubjectByKey(EventKey.GraphBitmapEnable).onNext(model);
            }
        });
    }

    @Override
    public void sendPPTDocument(String path, boolean isAnim) {
        view.addUploadDocument(path);
        docListVM().uploadDocument(path, new Listener(path) {
            @Override
            public void onProgress(int percent) {
                view.uploadProgress(path, percent);
            }

            @Override
            public void onSuccess(LPUploadDocModel model) {
                view.startTranslate(path);
                // The second stage follows conversion of the uploaded file with its own Listener,
                // so a translation failure also removes the row.
                docListVM().requestTranslateProgress(model, new Listener(path) {
                    @Override
                    public void onProgress(int percent) {
                        view.translateProgress(path, percent);
                    }

                    @Override
                    public void onSuccess(LPUploadDocModel m) {
                        // The converted file becomes a one-page document: its id is the file's
                        // fid, page id 0 points at the converted url, and the animated url is
                        // filled in only when isAnim was requested.
                        LPDocumentModel doc = new LPDocumentModel();
                        doc.id = m.fid;
                        doc.name = m.name;
                        doc.ext = m.ext;
                        doc.pageInfoModel = new LPDocumentModel.LPDocPageInfoModel();
                        doc.pageInfoModel.url = m.url;
                        doc.pageInfoModel.pageIds = new int[]{0};
                        doc.extraModel = new LPDocUpdateExtraModel();
                        if (isAnim) doc.pptUrl = m.url;
                        docListVM().addDocument(doc);
                        // The row is dropped only once the document is in the list.
                        view.removeUploadDocument(path);
                    }
                });
            }
        });
    }

    @Override
    public void requestDocViewUpdate(LPDocListViewModel.DocModel doc) {
        // Always opens page 0 of the chosen document.
        docListVM().requestPageChange(doc.docId, 0);
    }

    @Override
    public void requestH5DocViewUpdate(LPDocumentModel doc) {
        LPH5CoursewareViewModel h5VM = router.getLiveRoom().getH5CoursewareVM();
        LPDocumentModel opened = h5VM.getOpenedH5Document();
        // Only one H5 document may be open at a time: a different one is refused, while no open
        // document or the same id (compared null-safely) opens it.
        if (opened != null && !Objects.equals(opened.id, doc.id)) {
            view.notifyExceedH5PPT();
        } else {
            h5VM.openH5Document(doc);
        }
    }

    /** Reports failures of the upload of one path; progress is ignored unless overridden. */
    private abstract class Listener implements LPDocListViewModel.UploadListener {
        /**
         * Inner class: failure handling uses the presenter's view and the path each upload was
         * started with.
         */
        final String path;

        Listener(String path) {
            this.path = path;
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onFailure(HttpException e) {
            view.removeUploadDocument(path);
            view.uploadFailure(e, path);
        }
    }
}
