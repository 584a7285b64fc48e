/*
 * Bottom sheet for sharing an expression report. The caller sets the link and report item through
 * the chained setters before a target is tapped. onCreate inflates the layout through the owning
 * ExpressionReportingAvtivity, fetches share targets from the OnShareListener and shows them in a
 * four-column grid. Tapping a target builds a ShareResult from the report item and link, hands it
 * to the listener and dismisses. destory detaches the click support and drops the listener.
 */
package com.baijiayun.groupclassui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.expression.ExpressionReportingAvtivity;
import com.baijiayun.groupclassui.expression.ShareResult;
import com.baijiayun.groupclassui.model.ShareExpReportListModel.ExpReportListItem;
import com.baijiayun.groupclassui.util.ShareGroupClassModel;
import com.baijiayun.livecore.utils.LPRecyclerItemClickSupport;

import java.util.ArrayList;

public class ShareDialog extends Dialog {
    private String mUrl;
    private ExpReportListItem mExpReportListItem;
    private InteractiveClassUI.OnShareListener mOnShareListener;
    /**
     * Read from the listener in onCreate; it stays null without a listener, which leaves the grid
     * empty.
     */
    private ArrayList<? extends ShareGroupClassModel> mlist;
    private RecyclerView mRlvShapeList;
    private TextView mTvGcCancle;

    /**
     * Kept so onCreate applies any size given to setLayout before creation; the defaults are full
     * width and content height.
     */
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private View localView;
    private Context context;
    private ShareAdapter mShareDialogAdapter;

    public ShareDialog(@NonNull Context context, InteractiveClassUI.OnShareListener onShareListener) {
        super(context);
        this.context = context;
        this.mOnShareListener = onShareListener;
    }

    private void initListener() {

        mTvGcCancle.setOnClickListener(v -> dismiss());

        LPRecyclerItemClickSupport.addTo(mRlvShapeList).setOnItemClickListener(new LPRecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Without a listener the tap is ignored and the dialog stays open.
                if (null == mOnShareListener) return;
                ShareResult result = new ShareResult();
                // position indexes mlist directly, the same list and order the adapter binds.
                result.type = mlist.get(position).getShareType();
                // Title and content receive the same text built from the report owner's name, so
                // mExpReportListItem must be set by now.
                result.title = result.content = "重磅! " + "\"" + mExpReportListItem.userName + "\"表情报告来袭";
                result.imgUrl = mExpReportListItem.expUrl;
                result.link = mUrl;

                mOnShareListener.onShareClicked(context, result);

                dismiss();
            }
        });

    }

    private void initView() {
        mRlvShapeList = findViewById(R.id.rlv_shape_list);
        mTvGcCancle = findViewById(R.id.tv_gc_cancle);

        // Four share targets per row.
        GridLayoutManager lm = new GridLayoutManager(context, 4);

        mRlvShapeList.setLayoutManager(lm);
        mRlvShapeList.setAdapter(mShareDialogAdapter);
    }

    /**
     * Does not dismiss; after this, taps no longer register and the dialog no longer holds the
     * caller's listener.
     */
    public void destory() {
        if (mRlvShapeList != null) LPRecyclerItemClickSupport.removeFrom(mRlvShapeList);
        mOnShareListener = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature requests must come before setContentView, which Android enforces by throwing.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.share_animation_group_class);

        // The cast requires the dialog to be created with an ExpressionReportingAvtivity context.
        localView = ((ExpressionReportingAvtivity) context).getLayoutInflater().inflate(R.layout.dialog_share_group_class, null);
        setContentView(localView);
        getWindow().setLayout(mWidth, mHeight);
        if (this.mOnShareListener != null) {
            mlist = this.mOnShareListener.getShareList();
        }

        // Created before initView, which attaches it to the list.
        mShareDialogAdapter = new ShareAdapter();
        initView();
        initListener();
    }

    public ShareDialog setCurrLinkUrl(String url) {
        mUrl = url;
        return this;
    }

    public ShareDialog setExpReportItem(ExpReportListItem item) {
        mExpReportListItem = item;
        return this;
    }

    /**
     * Stores the size for onCreate and also applies it to the window at once, so it works before
     * or after creation.
     */
    public void setLayout(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;

        getWindow().setLayout(width, height);
    }

    /**
     * Reads mlist at bind time, so the rows shown are the targets fetched in onCreate; each row
     * shows one target's icon and label.
     */
    private class ShareAdapter extends RecyclerView.Adapter<ShareItemHolder> {
        @Override
        public void onBindViewHolder(@NonNull ShareItemHolder holder, int position) {
            ShareGroupClassModel item = mlist.get(position);
            holder.icon.setImageResource(item.getShareIconRes());
            holder.title.setText(item.getShareIconText());
        }

        @Override
        public int getItemCount() {
            return mlist == null ? 0 : mlist.size();
        }

        @NonNull
        @Override
        public ShareItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bjy_group_item_dialog_share, parent, false);
            return new ShareItemHolder(view);
        }
    }


    private class ShareItemHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        private TextView title;

        public ShareItemHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_share_item_icon);
            title = itemView.findViewById(R.id.tv_share_item_title);
        }
    }
}
