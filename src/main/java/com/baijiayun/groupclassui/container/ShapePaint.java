/*
 * Builds the paint toolbar entirely in code, with no layout file: the constructor adds two
 * horizontal rows of buttons and a text field. Each click handler first updates the toolbar's own
 * fields and then fans the new value out to a snapshot of the listeners. Those fields (edit mode,
 * shape type, colour and the two cycling indices) are what a newly registered listener is replayed
 * from. While attached inside a GroupClassActivity it also listens on the router, filling the text
 * field with a text to edit or emptying it on a clear request, and detaching disposes those
 * subscriptions.
 */
package com.baijiayun.groupclassui.container;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;
import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.utils.LPRxUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The paint toolbar: a row of tools (each sets edit mode and shape type), a row of options
 * (colour, stroke width, text size, text to place). Every change goes to all registered
 * listeners; a listener gets the whole current state when it registers.
 */
public class ShapePaint extends LinearLayout {

    /**
     * Receives every toolbar change; a listener that registers later first gets the current values
     * in the order type, edit mode, colour, both stroke widths, text size.
     */
    public interface IShapePaintListener {
        void onSendDrawTextConfirmed(String id, String text);

        void onShapeColorChange(int color);

        void onShapeCustomStrokeWidthChange(float strokeWidth);

        void onShapeDoodleStrokeWidthChange(float strokeWidth);

        void onShapeEditModeChange(LPConstants.PPTEditMode editMode);

        void onShapeTextSizeChange(int textSize);

        void onShapeTypeChange(LPConstants.ShapeType shapeType);
    }

    /**
     * Values cycled by the stroke and text-size buttons; their indices start at 0, so before any
     * click the values reported are 2 and 16.
     */
    private static final float[] STROKE_WIDTHS = {2, 4, 8};
    private static final int[] TEXT_SIZES = {16, 24, 32};

    /**
     * Registration order is notification order; registerShapePaintListener keeps duplicates and
     * null out.
     */
    private final List<IShapePaintListener> listeners = new ArrayList<>();
    private final List<Disposable> disposables = new ArrayList<>();
    /**
     * Defaults replayed to a listener that registers before any button is pressed: Normal mode,
     * Doodle shape, red.
     */
    private LPConstants.PPTEditMode editMode = LPConstants.PPTEditMode.Normal;
    private LPConstants.ShapeType shapeType = LPConstants.ShapeType.Doodle;
    private int color = Color.RED;
    /**
     * Indices into STROKE_WIDTHS and TEXT_SIZES; the modulo in the click handlers keeps them in
     * range.
     */
    private int strokeIndex, textSizeIndex;
    private EditText editText;
    /**
     * The highlighted tool button, or null until a tool is first clicked; only tool buttons are
     * ever stored here, never delete or option buttons.
     */
    private Button selectedTool;
    private View.OnClickListener onDeleteClickListener;

    public ShapePaint(Context context) {
        this(context, null);
    }

    public ShapePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.interactive_class_black));
        LinearLayout tools = addRow();
        addTool(tools, "选择", LPConstants.PPTEditMode.SelectMode, null);
        addTool(tools, "画笔", LPConstants.PPTEditMode.ShapeMode, LPConstants.ShapeType.Doodle);
        addTool(tools, "矩形", LPConstants.PPTEditMode.ShapeMode, LPConstants.ShapeType.Rect);
        addTool(tools, "椭圆", LPConstants.PPTEditMode.ShapeMode, LPConstants.ShapeType.Oval);
        addTool(tools, "直线", LPConstants.PPTEditMode.ShapeMode, LPConstants.ShapeType.StraightLine);
        addTool(tools, "箭头", LPConstants.PPTEditMode.ShapeMode, LPConstants.ShapeType.SingleArrow);
        addTool(tools, "三角", LPConstants.PPTEditMode.ShapeMode, LPConstants.ShapeType.ETriangle);
        addTool(tools, "文字", LPConstants.PPTEditMode.ShapeMode, LPConstants.ShapeType.Text);
        addTool(tools, "激光", LPConstants.PPTEditMode.ShapeMode, LPConstants.ShapeType.Point);
        addTool(tools, "橡皮", LPConstants.PPTEditMode.EraserMode, null);
        // Delete is a plain button, not a tool: it changes no mode and does nothing until
        // setOnDeleteClickListener has been called.
        addButton(tools, "删除", v -> {
            if (onDeleteClickListener != null) onDeleteClickListener.onClick(v);
        });

        LinearLayout options = addRow();
        addButton(options, "红", v -> setColor(Color.RED));
        addButton(options, "蓝", v -> setColor(Color.BLUE));
        addButton(options, "粗细", v -> {
            // Wraps around, e.g. from index 2 (width 8) the next click goes to 0 (width 2); the
            // same width is reported as both doodle and custom stroke width.
            strokeIndex = (strokeIndex + 1) % STROKE_WIDTHS.length;
            for (IShapePaintListener l : copy()) notifyStrokeWidth(l);
        });
        addButton(options, "字号", v -> {
            // Text size cycles 16, 24, 32, then back to 16.
            textSizeIndex = (textSizeIndex + 1) % TEXT_SIZES.length;
            for (IShapePaintListener l : copy()) l.onShapeTextSizeChange(TEXT_SIZES[textSizeIndex]);
        });
        editText = new EditText(context);
        editText.setSingleLine();
        editText.setTextColor(Color.WHITE);
        options.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addButton(options, "确定", v -> {
            String text = editText.getText().toString();
            // An empty field sends nothing; the id argument is always null from this button.
            if (TextUtils.isEmpty(text)) return;
            for (IShapePaintListener l : copy()) l.onSendDrawTextConfirmed(null, text);
        });
    }

    public void registerShapePaintListener(IShapePaintListener listener) {
        // A null or already-registered listener is ignored, so no listener is replayed twice or
        // notified twice per change.
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        // Replays the full current state so a late listener starts in step with the buttons.
        listener.onShapeTypeChange(shapeType);
        listener.onShapeEditModeChange(editMode);
        listener.onShapeColorChange(color);
        notifyStrokeWidth(listener);
        listener.onShapeTextSizeChange(TEXT_SIZES[textSizeIndex]);
    }

    public void unregisterShapePaintListener(IShapePaintListener listener) {
        // Removing a listener that isn't registered does nothing.
        listeners.remove(listener);
    }

    /** The activity wires the delete button to erasing the board's selection. */
    public void setOnDeleteClickListener(View.OnClickListener listener) {
        this.onDeleteClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A router exists only inside GroupClassActivity; in any other context the text field is
        // simply not synced with room events.
        if (getContext() instanceof GroupClassActivity) {
            IRouter router = ((GroupClassActivity) getContext()).getRouter();
            // ofType drops non-String values; since the subject is a BehaviorSubject, its latest
            // text is also replayed on each attach.
            disposables.add(router.getSubjectByKey(EventKey.EditTextShape).ofType(String.class)
                    .subscribe(text -> editText.setText(text)));
            // Any value on this key, whatever its type, empties the field.
            disposables.add(router.getSubjectByKey(EventKey.ClearToolbarWindow)
                    .subscribe(o -> editText.setText("")));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow: disposing and clearing here keeps a reattach from
        // stacking duplicate subscriptions.
        for (Disposable d : disposables) LPRxUtils.dispose(d);
        disposables.clear();
    }

    private void setColor(int color) {
        this.color = color;
        for (IShapePaintListener l : copy()) l.onShapeColorChange(color);
    }

    private void notifyStrokeWidth(IShapePaintListener l) {
        l.onShapeDoodleStrokeWidthChange(STROKE_WIDTHS[strokeIndex]);
        l.onShapeCustomStrokeWidthChange(STROKE_WIDTHS[strokeIndex]);
    }

    /**
     * Broadcasts iterate over this snapshot, so a listener that registers or unregisters inside a
     * callback does not disturb the loop.
     */
    private List<IShapePaintListener> copy() {
        return new ArrayList<>(listeners);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addTool(LinearLayout row, String word, LPConstants.PPTEditMode mode, LPConstants.ShapeType type) {
        // For the select and eraser tools type is null: shapeType keeps its last value and
        // listeners get only the edit-mode call.
        addButton(row, word, v -> {
            if (selectedTool != null) selectedTool.setBackgroundColor(Color.TRANSPARENT);
            selectedTool = (Button) v;
            v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.interactive_class_group_item_press));
            editMode = mode;
            if (type != null) shapeType = type;
            for (IShapePaintListener l : copy()) {
                if (type != null) l.onShapeTypeChange(type);
                l.onShapeEditModeChange(mode);
            }
        });
    }

    private void addButton(LinearLayout row, String word, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        // TextView and View keep separate minimum sizes, so both the TextView setters and the View
        // setters are zeroed to let the button shrink to its text.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        // Four dp in pixels; at density 2.0 that is 8 px vertically and 16 px horizontally.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        button.setPadding(2 * padding, padding, 2 * padding, padding);
        button.setOnClickListener(listener);
        row.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
