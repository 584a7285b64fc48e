/*
 * Builds a scrollable blackboard around a WhiteboardView and keeps it in step with the live room's
 * shape stream for document "0", page 0. Drawing callbacks from the whiteboard become shape models
 * sent through a ShapeVM. Shape events coming back from that ShapeVM are converted to shapes and
 * drawn, and image shapes are loaded with Glide before they appear. The list of image shapes is
 * shared with the rest of the UI by publishing it on the router's BitmapShapeList subject.
 * initListener must run after construction because it creates the ShapeVM that the send callbacks
 * and erase methods use, and onDestroy releases the view, the listener and the subscription.
 */
package com.baijiayun.groupclassui.window.blackboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDocUpdateExtraModel;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as a ShapePaint listener, so toolbar paint settings reach the whiteboard through the
 * override methods below.
 */
public class BlackImageWindow implements ShapePaint.IShapePaintListener {
    private IRouter iRouter;
    private BlackboardScrollView scrollView;
    private ShapePaint shapePaint;
    private WhiteboardView whiteboardView;
    private ShapeVM shapeVM;
    private ShapeVM.LPShapeReceiverListener lpShapeReceiverListener;
    /**
     * Image shapes on this board. The same list instance is published in the constructor, so later
     * adds and removes show up for subscribers that hold it. It becomes null in onDestroy.
     */
    private List<Shape> bitmapShapes = new ArrayList<>();
    /**
     * Subscription to student drawing-auth changes. It is created only for users who are neither
     * teacher nor assistant, and it is disposed in onDestroy.
     */
    private Disposable paintAuthDisposable;

    /**
     * iRouter is assigned only when the context is a GroupClassActivity. The callbacks and
     * initListener that dereference it depend on that.
     */
    public BlackImageWindow(Context context) {
        scrollView = onCreateView(context);
        if (context instanceof GroupClassActivity) {
            iRouter = ((GroupClassActivity) context).getRouter();
            // Publishes the still-empty list instance early so subscribers keep the reference that
            // later changes fill.
            iRouter.getSubjectByKey(EventKey.BitmapShapeList).onNext(this.bitmapShapes);
        }
    }

    /**
     * Builds the view tree: a scroll view that fills its parent, holding a LinearLayout with the
     * whiteboard at match-parent size. fillViewport stretches the content to at least the viewport
     * height.
     */
    private BlackboardScrollView onCreateView(Context context) {
        BlackboardScrollView rootView = new BlackboardScrollView(context);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setFillViewport(true);
        rootView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        rootView.setSmoothScrollingEnabled(true);
        whiteboardView = new WhiteboardView(context);
        whiteboardView.onShapeClear();
        whiteboardView.setZoomable(false);
        whiteboardView.setPCBlackboard(true);
        whiteboardView.setAdjustViewBounds(true);
        whiteboardView.setShowPaintOwnerEnable(true);
        // A tapped image shape is forwarded on BitmapShapeSelected for other UI to act on.
        whiteboardView.setOnBitmapShapeListener(shape -> iRouter.getSubjectByKey(EventKey.BitmapShapeSelected)
                .onNext(shape));
        whiteboardView.setOnDoubleTapListener(new OnDoubleTapListener() {
            @Override
            public void onDoubleTapOnShape(Shape shape) {
                // The cast assumes the tapped shape is a TextShape; any other type would throw
                // ClassCastException. Its text goes out on EditTextShape.
                iRouter.getSubjectByKey(EventKey.EditTextShape).onNext(((TextShape) shape).getText());
            }

            @Override
            public void onDoubleTapConfirmed() {

            }
        });
        // Every callback below converts shapes using the board's measured width and height plus
        // the given offsets, stamps docId "0", and calls shapeVM. shapeVM is only set in
        // initListener, so these callbacks rely on it having run.
        whiteboardView.setShapeSendListener(new WhiteboardView.LPShapeSendListener() {
            @Override
            public void eraseShape(Shape shape, int page) {
                LPResRoomShapeDelModel shapeDelModel = new LPResRoomShapeDelModel();
                // Erase keeps the page the whiteboard reports, while the other callbacks always
                // send page 0.
                shapeDelModel.docId = "0";
                shapeDelModel.page = page;
                shapeDelModel.shapeId = shape.id;
                shapeVM.eraseShape(shapeDelModel, false);
            }

            @Override
            public void laserShapeUpdate(Shape shape, int x, int y, int offsetX, int offsetY, int scaleX, int scaleY) {
                if (shape == null) {
                    return;
                }
                LPResRoomShapeSingleModel singleModel = new LPResRoomShapeSingleModel();
                LPShapeModel lpShapeModel = LPShapeConverter.getModelFromShape(shape, whiteboardView.getMeasuredWidth(), whiteboardView.getMeasuredHeight(), offsetX, offsetY, 1);
                singleModel.shape = lpShapeModel;
                singleModel.docId = "0";
                singleModel.page = 0;
                // The model is built for any non-null shape, but only a LaserShape is actually
                // sent.
                if (shape instanceof LaserShape) {
                    shapeVM.requestShapeLaserUpdate(singleModel);
                }
            }

            @Override
            public void sendShape(Shape shape, int x, int y, int offsetX, int offsetY, int scaleX, int scaleY, int dashType) {
                // Delegates to the nine-argument overload with docId 0.
                sendShape(shape, x, y, offsetX, offsetY, scaleX, scaleY, 0, dashType);
            }

            @Override
            public void sendShapeAppend(Shape shape, int x, int y, int offsetX, int offsetY, int scaleX, int scaleY, int index) {
                LPResRoomShapeSingleModel singleModel = new LPResRoomShapeSingleModel();
                LPShapeModel model = LPShapeConverter.getModelFromShape(shape, whiteboardView.getMeasuredWidth(), whiteboardView.getMeasuredHeight(), offsetX, offsetY, 0);
                singleModel.shape = model;
                singleModel.docId = "0";
                singleModel.page = 0;
                // The caller's index is copied onto the converted model so the append request
                // carries it.
                model.index = index;
                shapeVM.requestShapeAppend(singleModel);
            }

            @Override
            public void shapeUpdate(List<Shape> shapes, int x, int y, int offsetX, int offsetY, int scaleX, int scaleY) {
                // A null or empty selection sends nothing.
                if (shapes == null || shapes.size() == 0) {
                    return;
                }
                LPResRoomShapeMultipleModel model = new LPResRoomShapeMultipleModel();
                List<LPShapeModel> list = new ArrayList<>();
                // Each shape is converted with the same offsets, and list order is kept in the
                // request.
                for (Shape shape : shapes) {
                    LPShapeModel lpShapeModel = LPShapeConverter.getModelFromShape(shape, whiteboardView.getMeasuredWidth(), whiteboardView.getMeasuredHeight(), offsetX, offsetY, 1);
                    list.add(lpShapeModel);
                }
                model.shapeList = list;
                model.docId = "0";
                model.page = 0;
                shapeVM.requestShapeUpdate(model);
            }

            @Override
            public void sendShape(Shape shape, int x, int y, int offsetX, int offsetY, int scaleX, int scaleY, int docId, int dashType) {
                LPResRoomShapeSingleModel singleModel = new LPResRoomShapeSingleModel();
                // Doodle shapes are converted with a last argument of 0, the same value the append
                // path uses. All other shapes use 1, as the update path does.
                LPShapeModel lpShapeModel = LPShapeConverter.getModelFromShape(shape, whiteboardView.getMeasuredWidth(), whiteboardView.getMeasuredHeight(), offsetX, offsetY, (shape instanceof DoodleShape) ? 0 : 1);
                singleModel.shape = lpShapeModel;
                singleModel.docId = "0";
                singleModel.page = 0;
                lpShapeModel.dashType = dashType;
                // The integer docId goes to the request as a separate argument, while the model's
                // own docId stays "0".
                shapeVM.requestShapeAdd(singleModel, docId);
            }
        });

        LinearLayout contentView = new LinearLayout(context);
        rootView.addView(contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentView.addView(whiteboardView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootView.setScrollViewListener(new BlackboardScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {

            }

            @Override
            public void onScrollStopped(float scrollY) {
                // iRouter is null after onDestroy, so a late scroll stop does nothing.
                if (iRouter == null) {
                    return;
                }
                // Only a teacher broadcasts the scroll position. For example, a scrollY of 120.0f
                // is sent as scrollTop "120.0" for doc "0", page 0, step 0.
                if (iRouter.getLiveRoom().getCurrentUser().getType() == LPConstants.LPUserType.Teacher) {
                    LPResRoomDocUpdateModel docUpdateModel = new LPResRoomDocUpdateModel();
                    docUpdateModel.docId = "0";
                    LPDocUpdateExtraModel extraModel = new LPDocUpdateExtraModel();
                    extraModel.page = 0;
                    extraModel.step = 0;
                    extraModel.scrollTop = String.valueOf(scrollY);
                    docUpdateModel.docUpdateExtraModel = extraModel;
                    iRouter.getLiveRoom().getDocListVM().requestDocUpdate(docUpdateModel);
                }
            }
        });
        return rootView;
    }

    /**
     * Only asks the server to erase the id on doc "0", page 0; the board itself is not changed
     * here. Nothing happens for an empty id or before initListener has created shapeVM.
     */
    public void eraseBitmapShape(String id) {
        if (!TextUtils.isEmpty(id) && shapeVM != null) {
            shapeVM.eraseShapes("0", 0, id);
        }
    }

    public void eraseShapes() {
        // The whiteboard returns an id string. An empty result sends no request; otherwise the
        // string is passed as the shape id argument.
        String res = whiteboardView.eraseShapes();
        if (TextUtils.isEmpty(res)) {
            return;
        }
        shapeVM.eraseShapes("0", 0, res);

    }

    public View getView() {
        return scrollView;
    }

    public WhiteboardView getWhiteboardView() {
        return whiteboardView;
    }

    /**
     * Runs only once: a second call returns because the receiver already exists. The order is to
     * build the receiver, create shapeVM with it, request all shapes for doc "0" page 0 (which
     * arrive through drawAllShape), then set up drawing permission.
     */
    public void initListener() {
        if (lpShapeReceiverListener != null) {
            return;
        }
        if (iRouter.getLiveRoom().getCurrentUser().getType() != LPConstants.LPUserType.Teacher) {
            // Users who are not teachers cannot scroll the blackboard themselves.
            scrollView.setForbidScroll();
        }
        lpShapeReceiverListener = new ShapeVM.LPShapeReceiverListener() {
            @Override
            public void deleteAllShape(LPMockClearCacheModel model) {

            }

            @Override
            public void deleteAllShape(LPResRoomShapeDelModel shapeDelModel) {
                // Events for other documents are ignored. The image list is cleared together with
                // the board so it never lists shapes that are no longer drawn.
                if ("0".equals(shapeDelModel.docId)) {
                    whiteboardView.onShapeClear();
                    bitmapShapes.clear();
                }
            }

            @Override
            public void deleteShape(LPResRoomShapeDelModel shapeDelModel) {
                if ("0".equals(shapeDelModel.docId)) {
                    deleteShapeFromBoard(whiteboardView, shapeDelModel.shapeId);
                }
            }

            @Override
            public void drawAllShape(LPResRoomShapeMultipleModel shapeMultipleModel) {
                // loading is a one-element array so the Glide callbacks and posted lambdas can
                // change it. Example: two images and one line give loading = 2 after the loop, so
                // there is no immediate redraw. Each load end posts a decrement on the main
                // thread, and the second one reaches 0 and draws all three shapes at once.
                if ("0".equals(shapeMultipleModel.docId)) {
                    final List<Shape> shapes = new ArrayList<>();
                    // Image loads of this list not yet ended.
                    final int[] loading = {0};
                    // A null list returns before anything is drawn, so shapeAppendList is also
                    // skipped.
                    if (shapeMultipleModel.shapeList == null) {
                        return;
                    }
                    for (LPShapeModel shapeModel : shapeMultipleModel.shapeList) {
                        final Shape shape = LPShapeConverter.getShapeFromModel(shapeModel, whiteboardView.getMeasuredWidth(), whiteboardView.getMeasuredHeight(), 0, 0);
                        if (shape instanceof BitmapShape) {
                            // Image shapes go into the shared image list as well as the draw list.
                            // They sit in the draw list before their bitmap arrives.
                            bitmapShapes.add(shape);
                            shapes.add(shape);
                            loading[0]++;
                            BitmapShape bitmapShape = (BitmapShape) shape;
                            // The Glide size override truncates the shape's float size, so a width
                            // of 320.7 requests 320 pixels.
                            RequestBuilder<Bitmap> builder = Glide.with(whiteboardView.getContext())
                                    .asBitmap()
                                    .apply(new RequestOptions().override((int) bitmapShape.getWidth(), (int) bitmapShape.getHeight()))
                                    .load(shapeModel.url);
                            builder.into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    bitmapShape.setBitmap(resource);
                                    // Posting runs the decrement on the main thread. Once
                                    // onDestroy has nulled scrollView, getView returns null, the
                                    // count never reaches zero, and nothing is drawn.
                                    if (getView() != null) {
                                        getView().post(() -> {
                                            // The final board is pushed once, when the last image
                                            // load of this list ends, unless the window is gone.
                                            if (--loading[0] == 0 && whiteboardView != null) {
                                                whiteboardView.onShapeAll(shapes);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    // A picture that cannot load ends its load too; the board
                                    // is then drawn without it.
                                    onResourceReady(null, null);
                                }
                            });
                        } else if (shape != null) {
                            shapes.add(shape);
                        }
                    }
                    // Redraws right away only when this list has no image shapes; otherwise the
                    // redraw waits for the image loads above.
                    if (loading[0] == 0) {
                        // With no image shapes the board redraws immediately, and non-null shapes
                        // are drawn in list order.
                        whiteboardView.onShapeAll(shapes);
                    }

                    // Doodle continuations are applied after the draw call above. When images are
                    // still loading, that means before the final full redraw. The cast assumes
                    // every appended model converts to a DoodleShape.
                    if (shapeMultipleModel.shapeAppendList != null) {
                        for (LPShapeModel model : shapeMultipleModel.shapeAppendList) {
                            DoodleShape shape = (DoodleShape) LPShapeConverter.getShapeFromModel(model, whiteboardView.getMeasuredWidth(), whiteboardView.getMeasuredHeight(), 0, 0);
                            if (shape != null) {
                                whiteboardView.onShapeAppend(shape, model.smooth);
                            }
                        }
                    }
                }
            }

            @Override
            public void updateShape(LPResRoomShapeMultipleModel model) {
                // Shapes that fail to convert are dropped, and the rest are applied to the board
                // in one call.
                if ("0".equals(model.docId)) {
                    List<Shape> updateShapes = new ArrayList<>();
                    for (LPShapeModel shapeModel : model.shapeList) {
                        Shape shape = LPShapeConverter.getShapeFromModel(shapeModel, whiteboardView.getMeasuredWidth(), whiteboardView.getMeasuredHeight(), 0, 0);
                        if (shape != null) {
                            updateShapes.add(shape);
                        }
                    }
                    whiteboardView.onShapesUpdate(updateShapes);
                }
            }


            @Override
            public void appendShape(LPResRoomShapeSingleModel lpResRoomShapeSingleModel) {
                // The converted doodle is appended using the smooth flag carried on the incoming
                // model.
                if ("0".equals(lpResRoomShapeSingleModel.docId)) {
                    DoodleShape shape = (DoodleShape) LPShapeConverter.getShapeFromModel(lpResRoomShapeSingleModel.shape, whiteboardView.getMeasuredWidth(), whiteboardView.getMeasuredHeight(), 0, 0);
                    if (shape != null) {
                        whiteboardView.onShapeAppend(shape, lpResRoomShapeSingleModel.shape.smooth);
                    }
                }
            }

            @Override
            public void updateShapeInfo(LPResRoomShapeSingleModel singleModel) {
                // When the shape came from the current user, the toolbar window is told to clear.
                // This runs before the doc check, so it fires for a shape on any document.
                if (singleModel.userId.equals(iRouter.getLiveRoom().getCurrentUser().getUserId())) {
                    iRouter.getSubjectByKey(EventKey.ClearToolbarWindow).onNext(true);
                }
                if ("0".equals(singleModel.docId)) {
                    final Shape shape = LPShapeConverter.getShapeFromModel(singleModel.shape, whiteboardView.getMeasuredWidth(), whiteboardView.getMeasuredHeight(), 0, 0);
                    // An image shape joins the image list at once but reaches the board only when
                    // its bitmap is ready. At that point the list is republished and the shape is
                    // added.
                    if (shape instanceof BitmapShape) {
                        bitmapShapes.add(shape);
                        BitmapShape bitmapShape = (BitmapShape) shape;
                        RequestBuilder<Bitmap> builder = Glide.with(whiteboardView.getContext())
                                .asBitmap()
                                .apply(new RequestOptions().override((int) bitmapShape.getWidth(), (int) bitmapShape.getHeight()))
                                .load(singleModel.shape.url);
                        builder.into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                // iRouter is null after onDestroy, so a load that finishes late is
                                // dropped.
                                if (iRouter != null) {
                                    bitmapShape.setBitmap(resource);
                                    iRouter.getSubjectByKey(EventKey.BitmapShapeList).onNext(bitmapShapes);
                                    whiteboardView.onShapeAdd(shape);
                                }
                            }
                        });
                    } else {
                        // Non-image shapes are added right away without waiting for anything.
                        whiteboardView.onShapeAdd(shape);
                    }
                }
            }

            // Ids may come comma-joined. For example, "a,,b" splits into "a", "" and "b"; the
            // empty entry is skipped, and "a" and "b" are removed from both the board and the
            // image list.
            private void deleteShapeFromBoard(Whiteboard shapeWhiteboard, String shapeId) {
                if (shapeId.contains(",")) {
                    String[] shapeIds = shapeId.split(",");
                    for (String id : shapeIds) {
                        if (!TextUtils.isEmpty(id)) {
                            shapeWhiteboard.onShapeDelete(id);
                            removeBitmapShape(id);
                        }
                    }
                } else {
                    shapeWhiteboard.onShapeDelete(shapeId);
                    removeBitmapShape(shapeId);
                }
            }

            // Removes only the first match. Breaking right after remove keeps the loop from
            // advancing an iterator over a list that has just changed, which would throw
            // ConcurrentModificationException.
            private void removeBitmapShape(String id) {
                if (bitmapShapes.isEmpty() || TextUtils.isEmpty(id)) {
                    return;
                }
                for (Shape shape : bitmapShapes) {
                    if (id.equals(shape.id)) {
                        bitmapShapes.remove(shape);
                        break;
                    }
                }
            }

        };
        // Creates the ShapeVM that every send callback and erase method needs.
        shapeVM = iRouter.getLiveRoom().newShapeVM(lpShapeReceiverListener);
        shapeVM.requestPageAllShape("0", 0);

        // Students start with touch disabled. Drawing-auth updates are delivered on the main
        // thread because they change the view.
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            whiteboardView.setTouchAble(false);
            paintAuthDisposable = iRouter.getLiveRoom().getSpeakQueueVM().getPublishSubjectOfStudentDrawingAuth()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSendDrawAuthChanged);
        }
    }

    /**
     * When permission is revoked, touchEnd(null) is also called, so touch handling on the board
     * ends together with touch access.
     */
    private void onSendDrawAuthChanged(Boolean isAuth) {
        whiteboardView.setTouchAble(isAuth);
        if (!isAuth) {
            whiteboardView.touchEnd(null);
        }
    }

    /**
     * iRouter and scrollView are nulled first. Pending Glide and scroll callbacks check these
     * fields and then skip their work. The paint listener is unregistered before whiteboardView
     * becomes null, because its callbacks dereference that view.
     */
    public void onDestroy() {
        scrollView = null;
        iRouter = null;
        if (shapePaint != null) {
            shapePaint.unregisterShapePaintListener(this);
        }
        whiteboardView.destroy();
        whiteboardView = null;
        if (shapeVM != null) {
            ((LPShapeViewModel) shapeVM).removeShapeReceiver(lpShapeReceiverListener);
        }
        shapeVM = null;
        lpShapeReceiverListener = null;
        if (bitmapShapes != null) {
            bitmapShapes.clear();
        }
        bitmapShapes = null;

        LPRxUtils.dispose(paintAuthDisposable);
    }

    /**
     * The paint callbacks forward straight to whiteboardView and would fail after onDestroy if
     * this listener were still registered.
     */
    @Override
    public void onSendDrawTextConfirmed(String id, String text) {
        whiteboardView.sendDrawTextConfirmed(id, text);
    }

    @Override
    public void onShapeColorChange(int color) {
        whiteboardView.setShapeColor(color);
    }

    @Override
    public void onShapeCustomStrokeWidthChange(float strokeWidth) {
        whiteboardView.setCustomShapeStrokeWidth(strokeWidth);
    }

    @Override
    public void onShapeDoodleStrokeWidthChange(float strokeWidth) {
        whiteboardView.setShapeStrokeWidth(strokeWidth);
    }

    @Override
    public void onShapeEditModeChange(LPConstants.PPTEditMode editMode) {
        whiteboardView.setPPTEditMode(editMode);
    }

    @Override
    public void onShapeTextSizeChange(int textSize) {
        whiteboardView.setPaintTextSize(textSize);
    }

    @Override
    public void onShapeTypeChange(LPConstants.ShapeType shapeType) {
        whiteboardView.setCustomShapeType(shapeType);
    }

    /**
     * The target offset is the ratio times the scroll view height, rounded. For example, 0.25 with
     * a height of 2000 scrolls smoothly to 500.
     */
    public void scrollTo(float ratio) {
        scrollView.smoothScrollTo(0, Math.round(ratio * scrollView.getScrollViewHeight()));
    }

    /**
     * Registers this window on the given paint. onDestroy unregisters only from the last
     * ShapePaint passed here.
     */
    public void setShapePaint(ShapePaint shapePaint) {
        this.shapePaint = shapePaint;
        shapePaint.registerShapePaintListener(this);
    }
}
