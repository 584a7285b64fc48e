/*
 * Enters a live room from the intent extras, then builds the classroom: seats with a drag layer, a
 * video menu, a blackboard wired to the paint toolbar, and a courseware window opened on demand.
 * The activity is also the IRouter: it owns one BehaviorSubject per EventKey, created on first
 * request, through which its children publish and subscribe, for instance the courseware window
 * asking for a file picker whose result returns as a path on another subject. Room document
 * updates, page changes and list changes are observed on the main thread and choose between the
 * blackboard and an animated PPT view. onDestroy tears down what entry set up and then quits the
 * room.
 */
package com.baijiayun.groupclassui.global;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.container.SeatContainer;
import com.baijiayun.groupclassui.container.ShapePaint;
import com.baijiayun.groupclassui.container.VideoMenuContainer;
import com.baijiayun.groupclassui.window.blackboard.BlackImageWindow;
import com.baijiayun.groupclassui.window.coursewaremanage.CourseManageWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The classroom. Intent extras: "host", "port" (int) of the room server and the user's
 * "user_number" (also the user id), "user_name", "user_type" (0 student, 1 teacher, 2 assistant).
 * Shows a status line while entering (or the error), then the classroom layout.
 */
public class GroupClassActivity extends Activity implements IRouter {
    /**
     * Filled lazily by getSubjectByKey; as BehaviorSubjects they hand a late subscriber the key's
     * latest value at once.
     */
    private final Map<EventKey, BehaviorSubject<Object>> subjects = new EnumMap<>(EventKey.class);
    private final List<Disposable> disposables = new ArrayList<>();
    /**
     * Created in onCreate; the view fields below stay null until onRoomEntered runs, which is why
     * onDestroy checks them.
     */
    private LiveRoomImpl liveRoom;
    private TextView statusView;
    private ConstraintLayout root;
    private FrameLayout syncContainer;
    private SeatContainer seatContainer;
    private VideoMenuContainer videoMenuContainer;
    private BlackImageWindow blackImageWindow;
    private CourseManageWindow courseManageWindow;
    /**
     * Set only while the current page belongs to a document with a pptUrl; animDocId holds that
     * document's id and both are cleared together.
     */
    private LPAnimPPTView animPPTView;
    private String animDocId;
    private ShapeVM shapeVM;
    private ShapeVM.LPShapeReceiverListener shapeListener;
    /**
     * Flipped by the layout button; false means seats in a row, true in a column.
     */
    private boolean layoutOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        statusView.setText("正在进入教室...");
        setContentView(statusView);
        Intent intent = getIntent();
        LPUserModel user = new LPUserModel();
        user.number = intent.getStringExtra("user_number");
        user.userId = user.number;
        user.name = intent.getStringExtra("user_name");
        // Defaults to Student; the loop then picks the type whose getType() equals the extra, so
        // an unmatched value such as 7 stays Student.
        user.type = LPConstants.LPUserType.Student;
        int type = intent.getIntExtra("user_type", 0);
        for (LPConstants.LPUserType t : LPConstants.LPUserType.values()) {
            if (t.getType() == type) user.type = t;
        }
        // A missing port extra becomes 0.
        liveRoom = new LiveRoomImpl(intent.getStringExtra("host"), intent.getIntExtra("port", 0), user);
        liveRoom.enterRoom(new LiveRoomImpl.OnEnterListener() {
            @Override
            public void onEntered(LiveRoomImpl room) {
                // Entry can complete after the activity has been destroyed; building views then is
                // skipped.
                if (!isDestroyed()) onRoomEntered();
            }

            @Override
            public void onError(Exception e) {
                // The status line remains the only content, so the user sees the error text in
                // place of the classroom.
                statusView.setText("进入教室失败: " + e.getMessage());
            }
        });
    }

    private void onRoomEntered() {
        setContentView(R.layout.activity_group_class);
        root = findViewById(R.id.activity_group_class_root);
        syncContainer = findViewById(R.id.activity_group_class_sync_container);
        seatContainer = findViewById(R.id.activity_group_class_seat_container);
        videoMenuContainer = findViewById(R.id.activity_group_class_video_menu_container);
        ShapePaint shapePaint = findViewById(R.id.activity_group_class_shape_paint);
        IUserModel me = liveRoom.getCurrentUser();
        // Set before the board and the shape VM are created below.
        LPShapeConverter.setUserInfo(me.getName(), me.getNumber());

        seatContainer.initVideo();
        // Under the menu container, so an open menu stays on top of floating seats.
        root.addView(seatContainer.getVideoDragLayer(), root.indexOfChild(videoMenuContainer), fillParent());
        videoMenuContainer.init();

        // The blackboard lives in syncContainer, which onPageChange also uses for an animated PPT
        // view.
        blackImageWindow = new BlackImageWindow(this);
        syncContainer.addView(blackImageWindow.getView());
        blackImageWindow.getWhiteboardView().setCurrentUser(me.getNumber(), me.getName());
        blackImageWindow.initListener();
        blackImageWindow.setShapePaint(shapePaint);
        // The toolbar's delete button erases the blackboard's selection.
        shapePaint.setOnDeleteClickListener(v -> blackImageWindow.eraseShapes());

        // The button only publishes true; the subscriber registered in subscribe() opens the
        // window.
        findViewById(R.id.activity_group_class_courseware).setOnClickListener(v ->
                getSubjectByKey(EventKey.CoursewareManageEnable).onNext(true));
        findViewById(R.id.activity_group_class_layout_switch).setOnClickListener(v -> {
            layoutOn = !layoutOn;
            seatContainer.switchLayoutMode(layoutOn);
        });
        shapeListener = new EmptyShapeReceiver();
        // Kept in fields so onDestroy can remove this same receiver from the VM.
        shapeVM = liveRoom.newShapeVM(shapeListener);
        subscribe();
        // Applies the room's current page now rather than waiting for the next page-change event.
        onPageChange(liveRoom.getDocListVM().getCurrentPage());
        // Posted so it runs after the views just added have had a chance to lay out.
        blackImageWindow.getView().post(this::scrollToHeld);
    }

    private void subscribe() {
        // Every subscription goes into disposables, which onDestroy disposes.
        disposables.add(getSubjectByKey(EventKey.CoursewareManageEnable).ofType(Boolean.class).subscribe(this::showCourseManage));
        // The published integer doubles as the request code (0 static, 1 animated), which
        // onActivityResult maps back to the two upload path keys.
        disposables.add(getSubjectByKey(EventKey.OpenSystemFile).ofType(Integer.class).subscribe(request -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(intent, request);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可用的文件选择器", Toast.LENGTH_SHORT).show();
            }
        }));
        disposables.add(getSubjectByKey(EventKey.CouresewareBitmapShapeConfirm).ofType(String.class)
                .subscribe(ids -> blackImageWindow.eraseBitmapShape(ids)));
        // ofType(List.class) drops any value that is not a list; each element is used as a
        // document id.
        disposables.add(getSubjectByKey(EventKey.CoursewareDocumentDeleteConfirm).ofType(List.class).subscribe(ids -> {
            for (Object id : ids) liveRoom.getDocListVM().deleteDocument((String) id);
        }));
        disposables.add(getSubjectByKey(EventKey.CoursewareH5DocumentDeleteConfirm).ofType(List.class).subscribe(ids -> {
            for (Object id : ids) liveRoom.getH5CoursewareVM().deleteH5Document((String) id);
        }));
        disposables.add(getSubjectByKey(EventKey.GraphBitmapEnable).ofType(LPUploadDocModel.class).subscribe(this::sendBitmapShape));
        // Observed on the main thread because every handler here touches views.
        disposables.add(liveRoom.getDocListVM().getObservableOfDocUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDocUpdate));
        disposables.add(liveRoom.getDocListVM().getObservableOfPageChange()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPageChange));
        // A deleted or newly listed document may change what the current page shows.
        disposables.add(liveRoom.getDocListVM().getObservableOfDocListChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    onPageChange(liveRoom.getDocListVM().getCurrentPage());
                    blackImageWindow.getView().post(this::scrollToHeld);
                }));
    }

    private void showCourseManage(boolean open) {
        // Opening while a window exists keeps that one; closing when none is open does nothing.
        if (open && courseManageWindow == null) {
            courseManageWindow = new CourseManageWindow(this);
            // Starting from parent constraints on all four edges with wrapped size centres the
            // window in root.
            ConstraintLayout.LayoutParams lp = fillParent();
            lp.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            lp.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            root.addView(courseManageWindow.getView(), lp);
        } else if (!open && courseManageWindow != null) {
            courseManageWindow.onDestroy();
            root.removeView(courseManageWindow.getView());
            // Dropping the reference means the next open builds a fresh window.
            courseManageWindow = null;
        }
    }

    /** Non-teachers follow the teacher's blackboard scroll (document "0"). */
    private void onDocUpdate(LPResRoomDocUpdateModel model) {
        // Only blackboard updates with a non-empty scrollTop apply, and a teacher's board is never
        // moved by them.
        if (!"0".equals(model.docId) || model.docUpdateExtraModel == null
                || TextUtils.isEmpty(model.docUpdateExtraModel.scrollTop)
                || liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Teacher) return;
        try {
            // A value such as "120.5" scrolls to 120.5; a non-numeric value is ignored.
            blackImageWindow.scrollTo(Float.parseFloat(model.docUpdateExtraModel.scrollTop));
        } catch (NumberFormatException ignored) {
        }
    }

    /** A late joiner starts at the blackboard scroll the room holds, once the board is laid out. */
    private void scrollToHeld() {
        // The posted call may arrive after the activity is gone.
        if (isDestroyed()) return;
        LPResRoomDocUpdateModel held = new LPResRoomDocUpdateModel();
        held.docId = "0";
        // The room's held extra model for document "0"; when there is none, onDocUpdate returns on
        // its null check.
        held.docUpdateExtraModel = liveRoom.getDocListVM().getDocUpdateExtraModels().get("0");
        onDocUpdate(held);
    }

    /** An animated document's page shows its LPAnimPPTView instead of the blackboard. */
    private void onPageChange(LPResRoomPageChangeModel page) {
        LPDocumentModel doc = null;
        if (page != null) {
            // Only a document with a non-empty pptUrl counts as animated; if several match, the
            // last one in the list wins.
            for (LPDocumentModel d : liveRoom.getDocListVM().getDocumentList()) {
                if (d.id != null && d.id.equals(page.docId) && !TextUtils.isEmpty(d.pptUrl)) doc = d;
            }
        }
        // Same animated document as now shown: the existing view is kept instead of rebuilt.
        if (doc != null && doc.id.equals(animDocId)) return;
        // Any other case first tears down the old animated view.
        if (animPPTView != null) {
            syncContainer.removeView(animPPTView);
            animPPTView.destroy();
            animPPTView = null;
            animDocId = null;
        }
        // The blackboard is hidden while an animated view fills syncContainer, and shown again
        // otherwise.
        blackImageWindow.getView().setVisibility(doc == null ? View.VISIBLE : View.GONE);
        if (doc != null) {
            animPPTView = new LPAnimPPTView(this, liveRoom, doc);
            animDocId = doc.id;
            syncContainer.addView(animPPTView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** Puts an uploaded picture on the blackboard at the top-left of the visible part, fitted in it. */
    private void sendBitmapShape(LPUploadDocModel upload) {
        WhiteboardView board = blackImageWindow.getWhiteboardView();
        View scrollView = blackImageWindow.getView();
        int width = board.getMeasuredWidth(), height = board.getMeasuredHeight();
        // Before layout, or with an unknown picture size, nothing is sent; this also keeps the
        // divisions below from dividing by zero.
        if (width <= 0 || height <= 0 || upload.width <= 0 || upload.height <= 0) return;
        // Width is fitted to the board, height to the visible scroll view, and nothing is
        // enlarged: board 1000 wide, view 600 high and a 2000x800 picture give min(1, 0.5, 0.75) =
        // 0.5, so 1000x400; a 500x300 picture gives 1 and stays as is.
        float scale = Math.min(1f, Math.min(width / (float) upload.width, scrollView.getHeight() / (float) upload.height));
        IUserModel me = liveRoom.getCurrentUser();
        BitmapShape shape = new BitmapShape(new Paint(), 0f);
        shape.setUrl(upload.url);
        shape.setWidth(upload.width * scale);
        shape.setHeight(upload.height * scale);
        // Height over width of the original picture, e.g. 800 / 2000 = 0.4.
        shape.setRatio(upload.height / (float) upload.width);
        // Left edge at the current scroll offset, so the picture starts at the top of what is
        // visible.
        shape.setSourcePoint(new PointF(0, scrollView.getScrollY()));
        shape.id = UUID.randomUUID().toString();
        shape.number = me.getNumber();
        shape.name = me.getName();
        // Sent as a single-shape add on page 0 of document "0", the blackboard.
        LPResRoomShapeSingleModel model = new LPResRoomShapeSingleModel();
        model.docId = "0";
        model.page = 0;
        model.shape = LPShapeConverter.getModelFromShape(shape, width, height, 0, 0, 1);
        shapeVM.requestShapeAdd(model, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes 0 and 1 come from OpenSystemFile; other codes, a cancelled pick or a missing
        // URI are ignored.
        if (resultCode != RESULT_OK || data == null || data.getData() == null || (requestCode != 0 && requestCode != 1)) return;
        String path = toLocalPath(data.getData());
        if (path == null) {
            Toast.makeText(this, "无法读取文件", Toast.LENGTH_SHORT).show();
            return;
        }
        // Code 0 maps to the static upload key, 1 to the animated one.
        BehaviorSubject<Object> subject = getSubjectByKey(requestCode == 0 ? EventKey.UploadStaticPPTPath : EventKey.UploadAnimPPTPath);
        subject.onNext(path);
        // The next courseware window would replay the path (and upload it again); a non-String
        // value is what it replays instead, and its ofType(String) filter drops that.
        subject.onNext(Boolean.FALSE);
    }

    /** file:// gives its path; content:// is copied into the cache dir under its display name. */
    private String toLocalPath(Uri uri) {
        // A file URI already has a path; anything else is copied.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String name = null;
        // A failing query leaves name null, and the last path segment of the URI is tried next.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(name)) name = uri.getLastPathSegment();
        if (TextUtils.isEmpty(name)) return null;
        // getName keeps only the final part of the display name, so the copy lands directly in the
        // cache dir; a second file with the same name overwrites the first.
        File file = new File(getCacheDir(), new File(name).getName());
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return file.getPath();
        } catch (Exception e) {
            // Any failure while opening or copying yields null, which onActivityResult reports
            // with a toast.
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Disposed first, so no subject or room event reaches views that are being torn down.
        for (Disposable d : disposables) LPRxUtils.dispose(d);
        disposables.clear();
        if (courseManageWindow != null) courseManageWindow.onDestroy();
        if (animPPTView != null) {
            syncContainer.removeView(animPPTView);
            animPPTView.destroy();
        }
        if (blackImageWindow != null) blackImageWindow.onDestroy();
        if (seatContainer != null) seatContainer.onDestroy();
        // removeShapeReceiver is called only when shapeVM is an LPShapeViewModel; instanceof is
        // false when shapeVM is still null.
        if (shapeVM instanceof LPShapeViewModel) ((LPShapeViewModel) shapeVM).removeShapeReceiver(shapeListener);
        // Runs whether or not entry ever succeeded.
        liveRoom.quitRoom();
        super.onDestroy();
    }

    private static ConstraintLayout.LayoutParams fillParent() {
        // Zero-size match-constraint with all four edges pinned to the parent fills the parent.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        lp.topToTop = lp.bottomToBottom = lp.startToStart = lp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        return lp;
    }

    /**
     * The activity is itself the router handed to windows and containers.
     */
    public IRouter getRouter() {
        return this;
    }

    public VideoMenuContainer getVideoMenuContainer() {
        return videoMenuContainer;
    }

    @Override
    public LiveRoom getLiveRoom() {
        return liveRoom;
    }

    @Override
    public BehaviorSubject<Object> getSubjectByKey(EventKey key) {
        // The first caller for a key creates its subject, so publisher and subscriber share one
        // subject whichever asks first.
        BehaviorSubject<Object> subject = subjects.get(key);
        if (subject == null) {
            subject = BehaviorSubject.create();
            subjects.put(key, subject);
        }
        return subject;
    }

    /** The activity's shape VM only sends (pictures); the blackboard draws what arrives. */
    private static class EmptyShapeReceiver implements ShapeVM.LPShapeReceiverListener {
        public void deleteAllShape(LPMockClearCacheModel m) {}
        public void deleteAllShape(LPResRoomShapeDelModel m) {}
        public void deleteShape(LPResRoomShapeDelModel m) {}
        public void drawAllShape(LPResRoomShapeMultipleModel m) {}
        public void updateShape(LPResRoomShapeMultipleModel m) {}
        public void appendShape(LPResRoomShapeSingleModel m) {}
        public void updateShapeInfo(LPResRoomShapeSingleModel m) {}
    }
}
