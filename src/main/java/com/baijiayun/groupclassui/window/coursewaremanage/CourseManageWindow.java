/*
 * Shows the classroom's courseware as grids of icons, eight per row, in two sections: documents
 * (classroom docs, H5 web courseware and uploads in progress) and pictures (image documents plus
 * whiteboard bitmap shapes, de-duplicated by URL). initContentWindow clears both sections and
 * rebuilds them from documentList, h5DocumentList, uploadDocQueue and the BitmapShapeList subject.
 * It runs at construction, on each list-change subscription and when an upload is queued. A tap
 * opens an item, or in multi-choice mode toggles it into a pending-delete list that the delete
 * button publishes through router subjects. File paths picked by the user arrive through router
 * subjects, are checked by extension and passed to the presenter, which reports upload and
 * transcoding progress back through the path-keyed view callbacks.
 */
package com.baijiayun.groupclassui.window.coursewaremanage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baijiahulian.common.networkv2.HttpException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.base.BasePresenter;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class CourseManageWindow extends BaseWindow implements CourseManageView {

    /**
     * Icons per row: getRowContainer opens a new row at indexes 0, 8, 16 and so on, so the ninth
     * icon (index 8) starts the second row.
     */
    private static final int ROW_COUNT = 8;

    /**
     * These three lists are filled only by taps in multi-choice mode; a second tap on the same
     * icon removes its id again. Cancel clears them, and delete clears them once they are
     * published.
     */
    private List<String> deleteDocuments = new ArrayList<>(); // 待删除的文档id数组
    private List<String> deleteH5Documents = new ArrayList<>(); // 待删除的网页课件
    private List<String> deleteBitmapShapes = new ArrayList<>(); // 待删除的图片课件id 数组
    /**
     * Replaced by each doc-list emission that differs from it, and cleared in onDestroy; it must
     * be set by subscribe before initContentWindow dereferences it.
     */
    private List<LPDocListViewModel.DocModel> documentList; // 教室文档列表
    /**
     * Re-read from the H5 courseware view model on each courseware-change emission; it is not
     * patched in place.
     */
    private List<LPDocumentModel> h5DocumentList;
    /**
     * The list object held in the BitmapShapeList subject, cast rather than copied, so
     * deleteBitmapShape removes shapes from that same object.
     */
    private List<Shape> bitmapList;
    /**
     * Every subscription made in subscribe; onDestroy disposes each one.
     */
    private List<Disposable> disposables;

    /**
     * Selection marks of the icons that have been built, so the multi-choice and cancel buttons
     * can show or hide all of them at once.
     */
    private HashSet<ImageView> rightTopIcons = new HashSet<>();
    /**
     * A path stays queued until removeUploadDocument drops it, and each rebuild draws one
     * uploading icon for every queued path.
     */
    private List<String> uploadDocQueue = new ArrayList<>(); // 待上传文档列表

    /**
     * Upload path to its progress bar; filled when newDocumentIcon builds an icon for a String
     * path and read by the progress callbacks.
     */
    private Map<String, View> path2Progress = new HashMap<>();
    /**
     * Upload path to its name label, which startTranslate rewrites when transcoding begins.
     */
    private Map<String, View> path2Name = new HashMap<>();
    /**
     * Running count of picture icons in the current rebuild; it selects the row through
     * getRowContainer and is reset to 0 at the start of each rebuild.
     */
    private int pictureIndex;
    /**
     * Running count of document-section icons, shared by classroom docs, H5 docs and uploads, so
     * all three fill the same rows one after another.
     */
    private int docIndex;
    /**
     * Read by every icon's tap handler to decide between opening the item and toggling its pending
     * delete.
     */
    private AtomicBoolean isMultiChoiceMode = new AtomicBoolean(false);
    /**
     * Paths whose upload failed; tapping such an upload icon in multi-choice mode removes the icon
     * from its row and drops the path from this set.
     */
    private Set<String> failPaths = new HashSet<>();

    /**
     * Document icon highlighted by the last tap, so the next tap on another icon can reset its
     * background to transparent.
     */
    private RelativeLayout lastSelectPPT;
    private CourseManagePresenterContract presenter;
    private LinearLayout courseWareDocLayout;
    private LinearLayout courseWarePictureLayout;
    /**
     * URLs already shown as picture icons, so a whiteboard image whose URL matches a classroom
     * image document is not shown twice. Each rebuild clears it and lists every URL again.
     */
    private Set<String> bitmapShapeSet = new HashSet<>();

    /**
     * The presenter and the click listeners are set up first, then subscribe, then
     * initContentWindow; subscribe must come before the first rebuild because it assigns
     * documentList and h5DocumentList.
     */
    public CourseManageWindow(@NonNull Context context) {
        super(context);
        presenter = new CourseManagePresenter(this);
        presenter.setRouter(iRouter);
        courseWarePictureLayout = (LinearLayout) $.id(R.id.window_coursware_picture_layout).view();
        courseWareDocLayout = (LinearLayout) $.id(R.id.window_courseware_document_layout).view();

        // The icons in the content area publish the same OpenSystemFile values as the footer add
        // buttons: 1 here as in the anim add button, 0 below as in the static add button.
        $.id(R.id.interactive_courseware_anim_image).view().setOnClickListener(v ->
                iRouter.getSubjectByKey(EventKey.OpenSystemFile).onNext(1));
        $.id(R.id.interactive_courseware_static_image).view().setOnClickListener(v ->
                iRouter.getSubjectByKey(EventKey.OpenSystemFile).onNext(0));

        // Closing only publishes false on CoursewareManageEnable; the window itself does nothing
        // more here.
        $.id(R.id.window_courseware_close).clicked(v -> iRouter.getSubjectByKey(EventKey.CoursewareManageEnable).onNext(false));

        // Enters multi-choice mode: the footer swaps its add and multi-choice buttons for delete
        // and cancel, and every selection mark becomes visible.
        $.id(R.id.window_courseware_multi_choice).clicked(v -> {
            isMultiChoiceMode.set(true);
            $.id(R.id.window_courseware_multi_choice).view().setVisibility(View.GONE);
            $.id(R.id.window_courseware_delete).view().setVisibility(View.VISIBLE);
            $.id(R.id.window_courseware_add_static_courseware).view().setVisibility(View.GONE);
            $.id(R.id.window_courseware_add_anim_courseware).view().setVisibility(View.GONE);
            $.id(R.id.window_courseware_cancel).view().setVisibility(View.VISIBLE);
            if (!rightTopIcons.isEmpty()) {
                for (ImageView icon : rightTopIcons) {
                    icon.setVisibility(View.VISIBLE);
                }
            }
        });

        // Bitmap ids are joined with commas and sent as one string, e.g. ["a", "b"] gives "a,b",
        // and each is also removed from bitmapList here. Document and H5 ids are sent as lists. A
        // rebuild happens here only when no document or H5 delete was sent; otherwise the redraw
        // is left to the doc and H5 list-change subscriptions.
        $.id(R.id.window_courseware_delete).clicked(v -> {
            isMultiChoiceMode.set(false);
            if (!deleteBitmapShapes.isEmpty()) {
                StringBuilder sb = new StringBuilder(deleteBitmapShapes.get(0));
                deleteBitmapShape(deleteBitmapShapes.get(0));
                for (int i = 1; i < deleteBitmapShapes.size(); i++) {
                    sb.append(",");
                    sb.append(deleteBitmapShapes.get(i));
                    deleteBitmapShape(deleteBitmapShapes.get(i));
                }
                iRouter.getSubjectByKey(EventKey.CouresewareBitmapShapeConfirm).onNext(sb.toString());
                deleteBitmapShapes.clear();
            }
            if (!deleteDocuments.isEmpty()) {
                iRouter.getSubjectByKey(EventKey.CoursewareDocumentDeleteConfirm).onNext(deleteDocuments);
            }

            if (!deleteH5Documents.isEmpty()) {
                iRouter.getSubjectByKey(EventKey.CoursewareH5DocumentDeleteConfirm).onNext(deleteH5Documents);
            }

            if (deleteDocuments.isEmpty() && deleteH5Documents.isEmpty()) {
                initContentWindow();
            }

            deleteDocuments.clear();
            deleteH5Documents.clear();
        });

        // Leaves multi-choice mode without publishing anything: marks are hidden, pending deletes
        // are dropped and the normal footer returns.
        $.id(R.id.window_courseware_cancel).clicked(v -> {
            isMultiChoiceMode.set(false);
            if (!rightTopIcons.isEmpty()) {
                for (ImageView icon : rightTopIcons) {
                    icon.setVisibility(View.GONE);
                }
            }
            deleteBitmapShapes.clear();
            deleteDocuments.clear();
            deleteH5Documents.clear();
            showFooterMultiChoiceBtn();
        });

        $.id(R.id.window_courseware_add_static_courseware).clicked(v -> iRouter.getSubjectByKey(EventKey.OpenSystemFile).onNext(0));
        $.id(R.id.window_courseware_add_anim_courseware).clicked(v -> iRouter.getSubjectByKey(EventKey.OpenSystemFile).onNext(1));
        subscribe();
        initContentWindow();
    }

    /**
     * Rebuilds from an empty state: showContent(true) removes every child of both sections before
     * the counters and the URL set are reset, so each call draws every icon again from scratch.
     */
    private void initContentWindow() {
        showContent(true);
        showFooterMultiChoiceBtn();
        pictureIndex = 0;
        docIndex = 0;
        bitmapShapeSet.clear();
        // A document list of one entry counts as empty here; two or more entries, any queued
        // upload or any H5 doc switches to the content view and draws both section headers.
        if (documentList.size() > 1 || !uploadDocQueue.isEmpty() || h5DocumentList.size() > 0) {
            showContent(false);

            // addHeader clears the section and adds its title as child 0, so the rows that
            // getRowContainer appends come after the title.
            addHeader(courseWareDocLayout, "文档");
            addHeader(courseWarePictureLayout, "图片");
            List<String> docIds = new ArrayList<>();
            for (LPDocListViewModel.DocModel docModel : documentList) {
                // Entries with docId "0" are skipped and a repeated docId is drawn once. E.g. ids
                // ["0", "A", "A", "B"] draw A and B.
                if (!"0".equals(docModel.docId) && !docIds.contains(docModel.docId)) {
                    docIds.add(docModel.docId);
                    // Image documents go into the picture section as BitmapShapes whose id is the
                    // docId, so a delete of one is published through the bitmap-shape subject.
                    // Their URLs are recorded so that a whiteboard bitmap with the same URL is not
                    // drawn a second time.
                    if (isImageFile(docModel.ext)) {
                        BitmapShape bitmapShape = new BitmapShape(null, 0f);
                        bitmapShape.setUrl(docModel.url);
                        bitmapShape.id = docModel.docId;
                        getRowContainer(courseWarePictureLayout, pictureIndex).addView(newBitmapIcon(bitmapShape));
                        this.pictureIndex++;
                        this.bitmapShapeSet.add(bitmapShape.getUrl());
                    } else {
                        getRowContainer(courseWareDocLayout, docIndex).addView(newDocumentIcon(docModel));
                        this.docIndex++;
                    }
                }
            }

            // H5 docs go after the classroom docs and continue docIndex, so they fill the same
            // rows without a gap.
            for (LPDocumentModel docModel : h5DocumentList) {
                getRowContainer(courseWareDocLayout, docIndex).addView(newDocumentIcon(docModel));
                this.docIndex++;
            }


            // 正在上传的文档
            for (String path : uploadDocQueue) {
                // Each queued path gets an uploading icon with a progress bar, which
                // newDocumentIcon registers in path2Progress and path2Name.
                getRowContainer(courseWareDocLayout, docIndex).addView(newDocumentIcon(path));
                this.docIndex++;
            }
        }

        // 白板中的图片画笔，按url去重
        if (iRouter.getSubjectByKey(EventKey.BitmapShapeList).getValue() != null &&
                iRouter.getSubjectByKey(EventKey.BitmapShapeList).getValue() instanceof List) {
            // Whiteboard bitmaps are drawn even when the document list counts as empty, so this
            // block can turn on the content view by itself.
            bitmapList = (ArrayList<Shape>) iRouter.getSubjectByKey(EventKey.BitmapShapeList).getValue();
            if (!bitmapList.isEmpty()) {
                showContent(false);
                // The picture header is added only when the section is not already visible,
                // because addHeader's removeAllViews would wipe image-document icons drawn above.
                if (courseWarePictureLayout.getVisibility() != View.VISIBLE) {
                    addHeader(courseWarePictureLayout, "图片");
                }
                for (Shape shape : bitmapList) {
                    // The set already holds image-document URLs and earlier shapes' URLs, so only
                    // the first shape with a given URL gets an icon.
                    if (!bitmapShapeSet.contains(((BitmapShape) shape).getUrl())) {
                        bitmapShapeSet.add(((BitmapShape) shape).getUrl());
                        getRowContainer(courseWarePictureLayout, pictureIndex).addView(newBitmapIcon((BitmapShape) shape));
                        this.pictureIndex++;
                    }
                }
            }
        }
    }

    /**
     * Removes the first shape in bitmapList with this id. The loop breaks right after remove so
     * the for-each iterator never advances over the changed list. An empty id or a null list does
     * nothing.
     */
    private void deleteBitmapShape(String id) {
        if (TextUtils.isEmpty(id) || bitmapList == null) {
            return;
        }
        for (Shape shape : bitmapList) {
            if (id.equals(shape.id)) {
                bitmapList.remove(shape);
                break;
            }
        }
    }

    /**
     * Expects indexes to arrive in order from 0 right after addHeader. A multiple of ROW_COUNT
     * appends a new horizontal row; any other index reuses the last child, which must be the row
     * made earlier. E.g. index 9 gives 9 % 8 = 1 and reuses the row opened at index 8.
     */
    private LinearLayout getRowContainer(ViewGroup box, int index) {
        LinearLayout row;
        if (index % ROW_COUNT == 0) {
            row = new LinearLayout(getView().getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.topMargin = DisplayUtils.dip2px(getView().getContext(), 4);
            row.setLayoutParams(lp);
            row.setOrientation(LinearLayout.HORIZONTAL);
            box.addView(row);
        } else {
            row = (LinearLayout) box.getChildAt(box.getChildCount() - 1);
        }
        return row;
    }

    /**
     * A case-sensitive suffix test without a dot, so "PNG" fails and "webp" is not an image here.
     * A .webp path passes checkStaticFilePathValid and is then sent with sendPPTDocument, not
     * sendImageShape.
     */
    private boolean isImageFile(String fileName) {
        return !TextUtils.isEmpty(fileName) &&
                (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg") || fileName.endsWith("bmp"));
    }

    /**
     * Needs the extension with its leading dot and in lower case; anything else, such as "pptx",
     * ".PDF" or ".xlsx", keeps the error icon.
     */
    private int mapImage(String ext) {
        int result = R.drawable.courseware_type_error;
        if (!TextUtils.isEmpty(ext) && ext.contains(".")) {
            switch (ext) {
                case ".ppt":
                    result = R.drawable.courseware_type_ppt;
                    break;
                case ".pptx":
                    result = R.drawable.courseware_type_ppt;
                    break;
                case ".txt":
                    result = R.drawable.courseware_type_txt;
                    break;
                case ".xls":
                    result = R.drawable.courseware_type_xls;
                    break;
                case ".doc":
                    result = R.drawable.courseware_type_doc;
                    break;
                case ".docx":
                    result = R.drawable.courseware_type_doc;
                    break;
                case ".pdf":
                    result = R.drawable.courseware_type_pdf;
                    break;
                case ".png":
                    result = R.drawable.courseware_type_img;
                    break;
                case ".jpg":
                    result = R.drawable.courseware_type_img;
                    break;
                case ".jpeg":
                    result = R.drawable.courseware_type_img;
                    break;
                case ".webp":
                    result = R.drawable.courseware_type_img;
                    break;
                case ".bmp":
                    result = R.drawable.courseware_type_img;
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Picture icon: the loaded image size is written back to the shape. In multi-choice mode a tap
     * toggles its pending delete; otherwise it publishes the picture through GraphBitmapEnable.
     */
    private RelativeLayout newBitmapIcon(BitmapShape shape) {
        RelativeLayout layout = new RelativeLayout(getView().getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.dip2px(getView().getContext(), 95),
                DisplayUtils.dip2px(getView().getContext(), 106)
        );
        params.leftMargin = DisplayUtils.dip2px(getView().getContext(), 4);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(params);

        ImageView imageView = new ImageView(getView().getContext());
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(imageParams);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Loading is asynchronous, so until it finishes the shape keeps its earlier width and
        // height, which a tap then reads.
        Glide.with(getView().getContext()).asBitmap().load(shape.getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
                shape.setWidth(resource.getWidth());
                shape.setHeight(resource.getHeight());
            }
        });

        ImageView isSelect = new ImageView(getView().getContext());
        RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dip2px(getView().getContext(), 24),
                DisplayUtils.dip2px(getView().getContext(), 24)
        );
        markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        isSelect.setImageResource(R.drawable.courseware_icon_unselect);
        isSelect.setLayoutParams(markParams);
        isSelect.setVisibility(View.GONE);
        rightTopIcons.add(isSelect);

        layout.addView(imageView);
        layout.addView(isSelect);

        // Per-icon selection flag, used only to pick the mark image; pending-delete membership is
        // toggled separately in deleteBitmapShapes.
        AtomicBoolean selected = new AtomicBoolean(false);
        layout.setOnClickListener(v -> {
                    if (isMultiChoiceMode.get()) {
                        selected.set(!selected.get());
                        if (selected.get()) {
                            isSelect.setImageResource(R.drawable.courseware_icon_select);
                        } else {
                            isSelect.setImageResource(R.drawable.courseware_icon_unselect);
                        }
                        if (deleteBitmapShapes.contains(shape.id)) {
                            deleteBitmapShapes.remove(shape.id);
                        } else {
                            deleteBitmapShapes.add(shape.id);
                        }
                        return;
                    }
                    LPUploadDocModel model = new LPUploadDocModel();
                    // A width of 0 means no size is known yet, e.g. the image has not loaded, so a
                    // 100dp square is sent instead.
                    if (shape.getWidth() != 0) {
                        model.width = (int) shape.getWidth();
                        model.height = (int) shape.getHeight();
                    } else {
                        model.width = model.height = DisplayUtils.dip2px(getView().getContext(), 100);
                    }
                    model.url = shape.getUrl();
                    iRouter.getSubjectByKey(EventKey.GraphBitmapEnable).onNext(model);
                }
        );

        return layout;
    }

    /**
     * Builds an icon for a classroom DocModel, an H5 LPDocumentModel or an upload path String; an
     * object of any other type gets a mark and an empty name label but no image.
     */
    @SuppressLint("ClickableViewAccessibility")
    private <T> RelativeLayout newDocumentIcon(T item) {
        RelativeLayout layout = new RelativeLayout(getView().getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DisplayUtils.dip2px(getView().getContext(), 96),
                DisplayUtils.dip2px(getView().getContext(), 106)
        );
        layout.setLayoutParams(params);

        ImageView imageView = new ImageView(getView().getContext());
        // The image needs an id because the name label is placed BELOW it; on older API levels
        // this id is not set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            imageView.setId(View.generateViewId());
        }
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dip2px(getView().getContext(), 58),
                DisplayUtils.dip2px(getView().getContext(), 72)
        );
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView.setLayoutParams(imageParams);

        ImageView isSelect = new ImageView(getView().getContext());
        RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dip2px(getView().getContext(), 24),
                DisplayUtils.dip2px(getView().getContext(), 24)
        );
        markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        isSelect.setImageResource(R.drawable.courseware_icon_unselect);
        isSelect.setLayoutParams(markParams);
        isSelect.setVisibility(View.GONE);
        rightTopIcons.add(isSelect);

        AtomicBoolean selected = new AtomicBoolean(false);
        // 非多选模式下单击打开文档，多选模式下切换选中状态
        GestureDetector gestureDetector = new GestureDetector(getView().getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!isMultiChoiceMode.get()) {
                    if (item instanceof LPDocListViewModel.DocModel) {
                        layout.setBackgroundColor(getView().getContext().getResources().getColor(R.color.interactive_class_group_item_press));
                        if (lastSelectPPT != null) {
                            if (layout != lastSelectPPT) {
                                lastSelectPPT.setBackgroundColor(getView().getContext().getResources().getColor(R.color.interactive_class_transparent));
                            }
                        }
                        if (iRouter.getLiveRoom().getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.SECOND) {
                            presenter.requestDocViewUpdate((LPDocListViewModel.DocModel)item);
                        }
                        lastSelectPPT = layout;
                    } else if (item instanceof LPDocumentModel) {
                        layout.setBackgroundColor(getView().getContext().getResources().getColor(R.color.interactive_class_group_item_press));
                        if (lastSelectPPT != null) {
                            if (layout != lastSelectPPT) {
                                lastSelectPPT.setBackgroundColor(getView().getContext().getResources().getColor(R.color.interactive_class_transparent));
                            }
                        }
                        if (iRouter.getLiveRoom().getSmallClassTemplateType() != LPConstants.SmallClassTemplateType.SECOND) {
                            presenter.requestH5DocViewUpdate((LPDocumentModel) item);
                        }
                        lastSelectPPT = layout;
                    }
                    return false;
                }
                // In multi-choice mode every item type flips its mark. Classroom and H5 docs
                // toggle their id in the matching pending-delete list, and a failed upload is
                // removed from its row.
                selected.set(!selected.get());
                if (selected.get()) {
                    isSelect.setImageResource(R.drawable.courseware_icon_select);
                } else {
                    isSelect.setImageResource(R.drawable.courseware_icon_unselect);
                }
                if (item instanceof LPDocListViewModel.DocModel) {
                    LPDocListViewModel.DocModel docModel = (LPDocListViewModel.DocModel) item;
                    if (!deleteDocuments.contains(docModel.docId)) {
                        deleteDocuments.add(docModel.docId);
                    } else {
                        deleteDocuments.remove(docModel.docId);
                    }
                } else if (item instanceof LPDocumentModel) {
                    LPDocumentModel model = (LPDocumentModel) item;
                    if (!deleteH5Documents.contains(model.id)) {
                        deleteH5Documents.add(model.id);
                    } else {
                        deleteH5Documents.remove(model.id);
                    }
                } else if (item instanceof String) {
                    if (!TextUtils.isEmpty((String) item)) {
                        if (failPaths.contains(item)) {
                            if (layout.getParent() != null) {
                                ((ViewGroup) layout.getParent()).removeView(layout);
                            }
                            failPaths.remove(item);
                        }
                    }
                }
                return super.onSingleTapConfirmed(e);
            }
        });

        // All touch events are consumed and handed to the detector, so clicks come only through
        // onSingleTapConfirmed, which fires once the detector rules out a double tap.
        layout.setOnTouchListener((v, event) -> {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
        );

        TextView nameLabel = new TextView(getView().getContext());
        nameLabel.setId(View.generateViewId());
        nameLabel.setSingleLine();
        if (item instanceof LPDocListViewModel.DocModel) {
            LPDocListViewModel.DocModel docModel = (LPDocListViewModel.DocModel) item;
            // String.replace drops every occurrence of the extension, e.g. "Lesson.pdf" with ext
            // ".pdf" shows "Lesson".
            nameLabel.setText(docModel.name.replace(docModel.ext, ""));
            nameLabel.setTextSize(14);
        } else if (item instanceof LPDocumentModel) {
            LPDocumentModel model = (LPDocumentModel) item;
            nameLabel.setText(model.name.replace(model.ext, ""));
            nameLabel.setTextSize(14);
        } else if (item instanceof String) {
            nameLabel.setText("上传中...");
            nameLabel.setTextSize(12);
            // Uploading icons get a 0–100 progress bar placed under the label; the bar and the
            // label are registered by path for the progress callbacks.
            ProgressBar progressBar = new ProgressBar(getView().getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    DisplayUtils.dip2px(getView().getContext(), 58),
                    DisplayUtils.dip2px(getView().getContext(), 2)
            );
            lp.addRule(RelativeLayout.BELOW, nameLabel.getId());
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // This margin is 2 raw pixels; the other sizes are converted from dp.
            lp.topMargin = 2;
            progressBar.setLayoutParams(lp);
            layout.addView(progressBar);
            progressBar.setProgressDrawable(getView().getContext().getResources().getDrawable(R.drawable.ic_upload_document_progress));
            this.path2Progress.put((String) item, progressBar);
            this.path2Name.put((String) item, nameLabel);
        }
        nameLabel.setTextColor(getView().getContext().getResources().getColor(R.color.interactive_class_white));
        nameLabel.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        labelParams.addRule(RelativeLayout.BELOW, imageView.getId());
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nameLabel.setLayoutParams(labelParams);

        layout.addView(isSelect);
        layout.addView(imageView);
        layout.addView(nameLabel);

        if (item instanceof LPDocListViewModel.DocModel) {
            LPDocListViewModel.DocModel docModel = (LPDocListViewModel.DocModel) item;
            // A document with a pptUrl shows the animated-PPT icon; any other document is mapped
            // by its extension.
            if (TextUtils.isEmpty(docModel.pptUrl)) {
                imageView.setImageResource(mapImage(docModel.ext));
            } else {
                imageView.setImageResource(R.drawable.icon_anim_ppt);
            }
        } else if (item instanceof LPDocumentModel) {
            imageView.setImageResource(R.drawable.courseware_type_h5);
        }
        else if (item instanceof String) {
            String path = (String) item;
            // The extension runs from the last dot and is lower-cased before mapping, e.g.
            // "/sdcard/Deck.PPTX" gives ".pptx" and the PPT icon.
            if (path.contains(".")) {
                String ext = path.substring(path.lastIndexOf("."));
                ext = ext.toLowerCase();
                imageView.setImageResource(mapImage(ext));
            } else {
                imageView.setImageResource(R.drawable.courseware_type_error);
            }
        }

        return layout;
    }

    /**
     * Passing true shows the empty placeholder and also removes every icon from both sections;
     * false only swaps to the content list, since the sections are made visible by addHeader.
     */
    private void showContent(boolean showEmpty) {
        if (showEmpty) {
            $.id(R.id.window_courseware_empty_content).view().setVisibility(View.VISIBLE);
            $.id(R.id.window_courseware_document_layout).view().setVisibility(View.GONE);
            $.id(R.id.window_coursware_picture_layout).view().setVisibility(View.GONE);
            $.id(R.id.window_courseware_content_list).view().setVisibility(View.GONE);
            ((LinearLayout)$.id(R.id.window_courseware_document_layout).view()).removeAllViews();
            ((LinearLayout)$.id(R.id.window_coursware_picture_layout).view()).removeAllViews();
        } else {
            $.id(R.id.window_courseware_empty_content).view().setVisibility(View.GONE);
            $.id(R.id.window_courseware_content_list).view().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the section visible and replaces all of its children with a single title, so it must
     * run before any row of that section is added.
     */
    private void addHeader(ViewGroup layout, String text) {
        layout.setVisibility(View.VISIBLE);
        layout.removeAllViews();
        TextView header = new TextView(getView().getContext());
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        header.setLayoutParams(headerParams);
        header.setText(text);
        header.setTextSize(14);
        header.setTextColor(getView().getContext().getResources().getColor(R.color.interactive_class_white));
        layout.addView(header);
    }

    /**
     * Restores the normal footer: multi-choice and both add buttons shown, delete and cancel
     * hidden.
     */
    private void showFooterMultiChoiceBtn() {
        $.id(R.id.window_courseware_multi_choice).view().setVisibility(View.VISIBLE);
        $.id(R.id.window_courseware_delete).view().setVisibility(View.GONE);
        $.id(R.id.window_courseware_add_static_courseware).view().setVisibility(View.VISIBLE);
        $.id(R.id.window_courseware_add_anim_courseware).view().setVisibility(View.VISIBLE);
        $.id(R.id.window_courseware_cancel).view().setVisibility(View.GONE);
    }

    /**
     * A case-sensitive suffix check, so "deck.PDF" is rejected and the user gets the
     * unsupported-format toast.
     */
    private boolean checkStaticFilePathValid(String path) {
        return !TextUtils.isEmpty(path) && path.contains(".") && (path.endsWith("ppt") || path.endsWith("doc") ||
                path.endsWith("pptx") || path.endsWith("pdf") || path.endsWith("docx") || path.endsWith("png") ||
                path.endsWith("jpg") || path.endsWith("jpeg") || path.endsWith("webp") || path.endsWith("bmp"));
    }

    /**
     * Only .ppt and .pptx files (lower case) may be uploaded as animated courseware.
     */
    private boolean checkAnimFilePathValid(String path) {
        return !TextUtils.isEmpty(path) && path.contains(".") && (path.endsWith("ppt") || path.endsWith("pptx"));
    }

    /**
     * Must run before the first initContentWindow, because it loads the two document lists that
     * the rebuild reads.
     */
    private void subscribe() {
        disposables = new ArrayList<>();
        documentList = iRouter.getLiveRoom().getDocListVM().getDocList();
        h5DocumentList = iRouter.getLiveRoom().getH5CoursewareVM().getAllH5Documents();
        // Delivered on the main thread because the handler rebuilds views.
        Disposable docListChangeDisposable = iRouter.getLiveRoom().getDocListVM().getObservableOfDocListChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(docModels -> {
                    // Each change carries new DocModels, so every change is redrawn, also one that
                    // keeps the count, such as a doc replaced by another.
                    if (!documentList.equals(docModels)) {
                        documentList = docModels;
                        initContentWindow();
                    }
                });

        // The emitted value is ignored; the whole H5 list is fetched again and the window rebuilt.
        Disposable h5DocListChangeDisposable = iRouter.getLiveRoom().getH5CoursewareVM().getObservableOfCoursewareChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    h5DocumentList = iRouter.getLiveRoom().getH5CoursewareVM().getAllH5Documents();
                    initContentWindow();
                });

        // These upload handlers have no observeOn and run on whatever thread publishes the path.
        // Images go to sendImageShape and other files to sendPPTDocument with false, the flag the
        // anim handler passes as true.
        Disposable uploadStaticFileDisposable = iRouter.getSubjectByKey(EventKey.UploadStaticPPTPath).ofType(String.class)
                .subscribe(path -> {
                    if (checkStaticFilePathValid(path)) {
                        if (isImageFile(path)) {
                            presenter.sendImageShape(path);
                        } else {
                            presenter.sendPPTDocument(path, false);
                        }
                    } else {
                        showToast("上传文件格式不支持");
                    }
                });

        Disposable uploadAnimFileDisposable = iRouter.getSubjectByKey(EventKey.UploadAnimPPTPath).ofType(String.class)
                .subscribe(path -> {
                    if (checkAnimFilePathValid(path)) {
                        presenter.sendPPTDocument(path, true);
                    } else {
                        showToast("请上传ppt、pptx文件");
                    }
                });

        // Only non-empty bitmap lists trigger a rebuild; an emitted empty list leaves the window
        // as it is.
        Disposable bitmapShapeDisposable = iRouter.getSubjectByKey(EventKey.BitmapShapeList).ofType(List.class)
                .filter(list -> list.size() > 0)
                .subscribe(list -> {
                    initContentWindow();
                });

        disposables.add(docListChangeDisposable);
        disposables.add(uploadStaticFileDisposable);
        disposables.add(uploadAnimFileDisposable);
        disposables.add(bitmapShapeDisposable);
        disposables.add(h5DocListChangeDisposable);
    }

    @Override
    protected View onCreateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.window_courseware_manage, null);
    }

    @Override
    public void setPresenter(BasePresenter basePresenter) {

    }

    public void showToast(String message) {
        showToastMessage(message);
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed before the lists are cleared, so no list-change handler can
        // rebuild from emptied data.
        for (Disposable disposable : disposables) {
            LPRxUtils.dispose(disposable);
        }
        super.onDestroy();
        documentList.clear();
        h5DocumentList.clear();
        deleteBitmapShapes.clear();
        deleteDocuments.clear();
        rightTopIcons.clear();
        path2Progress.clear();
        path2Name.clear();
    }

    @Override
    public void addUploadDocument(String path) {
        // Rebuilds at once so the new path appears with its progress bar and is registered for
        // progress updates.
        uploadDocQueue.add(path);
        initContentWindow();
    }

    @Override
    public void removeUploadDocument(String path) {
        // Only forgets the path and its views; the icon stays on screen until the next rebuild.
        uploadDocQueue.remove(path);
        path2Progress.remove(path);
        path2Name.remove(path);
    }

    @Override
    public void startTranslate(String path) {
        // The label and bar are updated through post on the window's view, so this may be called
        // off the main thread; the bar restarts from 0 for the transcoding phase that
        // translateProgress reports.
        if (path2Name.containsKey(path)) {
            getView().post(() -> {
                ((TextView) path2Name.get(path)).setText("转码中..");
                if (path2Progress.containsKey(path)) {
                    ((ProgressBar) path2Progress.get(path)).setProgress(0);
                }
            });
        }
    }

    @Override
    public void translateProgress(String path, int progress) {
        // Reuses the upload progress bar for transcoding progress; a path with no bar registered
        // is ignored.
        if (path2Progress.containsKey(path)) {
            ((ProgressBar) path2Progress.get(path)).setProgress(progress);
        }
    }

    @Override
    public void uploadFailure(HttpException error, String path) {
        if (failPaths == null) {
            failPaths = new HashSet<>();
        }
        // The path is only recorded here; its icon stays until it is tapped in multi-choice mode.
        failPaths.add(path);
        showToast(error.getMessage());
    }

    @Override
    public void uploadProgress(String path, int progress) {
        if (path2Progress.containsKey(path)) {
            ((ProgressBar) path2Progress.get(path)).setProgress(progress);
        }
    }

    @Override
    public void notifyExceedH5PPT() {
        showToast("教室内同时只能打开一个网页文档");
    }
}
