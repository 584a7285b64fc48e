/*
 * Bottom sheet listing the users who have expression reports, with the current one highlighted.
 * The caller fills it through setAllUser and setCurrUserItem, and show refreshes the list. Tapping
 * a different user passes that user's number to OnShareUserLoadListener before the dialog
 * dismisses. Its layout is inflated through the owning ExpressionReportingAvtivity, so it must be
 * created with that activity as context.
 */
package com.baijiayun.groupclassui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.expression.ExpressionReportingAvtivity;
import com.baijiayun.groupclassui.model.ShareExpReportListModel.ExpReportListItem;
import com.baijiayun.livecore.utils.LPRecyclerItemClickSupport;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareUserListDialog extends Dialog {

    private Context mContext;
    private RecyclerView mRlGcUserList;
    private ImageView mIvGcUserListCancle;

    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private View localView;
    private OnShareUserLoadListener mOnShareUserLoadListener;
    private UserAdapter adapter;

    public ShareUserListDialog(@NonNull Context context, OnShareUserLoadListener onShareUserLoadListener) {
        super(context);
        mContext = context;
        // Built in the constructor rather than in onCreate so the setters can fill it before the
        // dialog is first shown.
        adapter = new UserAdapter();
        this.mOnShareUserLoadListener = onShareUserLoadListener;
    }

    private void initView() {
        mIvGcUserListCancle = findViewById(R.id.iv_gc_user_list_cancle);
        mRlGcUserList = findViewById(R.id.rl_gc_user_list);

        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        mRlGcUserList.setLayoutManager(lm);
        mRlGcUserList.setAdapter(adapter);

        mIvGcUserListCancle.setOnClickListener(v -> dismiss());

        LPRecyclerItemClickSupport.addTo(mRlGcUserList).setOnItemClickListener(new LPRecyclerItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // With an empty list or no listener, the tap just closes the dialog.
                if (null == adapter || adapter.getItemCount() <= 0 || null == mOnShareUserLoadListener) {
                    dismiss();
                    return;
                }

                ExpReportListItem item = adapter.users.get(position);
                // Compared by userNumber: tapping the user already shown closes without reloading,
                // and currentUser must have been set.
                if (!item.userNumber.equals(adapter.currentUser.userNumber)) {
                    mOnShareUserLoadListener.onLoad(item.userNumber);
                }

                dismiss();
            }
        });

    }

    public void destory() {
        // Only detaches the click support; the load listener stays set.
        if (mRlGcUserList != null) LPRecyclerItemClickSupport.removeFrom(mRlGcUserList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.share_animation_group_class);

        localView = ((ExpressionReportingAvtivity) mContext).getLayoutInflater().inflate(R.layout.dialog_share_user_list_group_class, null);
        setContentView(localView);
        getWindow().setLayout(mWidth, mHeight);

        initView();
    }

    /**
     * Flattens the map to one entry per key by taking the first item of each array; null clears
     * the list. Example: A→[a1, a2] and B→[b1] give a1 and b1. Their order follows
     * ConcurrentHashMap iteration, not insertion. An empty array for any key makes the loop throw.
     */
    public ShareUserListDialog setAllUser(ConcurrentHashMap<String, ExpReportListItem[]> users) {
        if (null == users) adapter.users = null;
        else {
            ArrayList<ExpReportListItem> temp = new ArrayList<>();
            for (Map.Entry<String, ExpReportListItem[]> entry : users.entrySet()) {
                temp.add(entry.getValue()[0]);
            }
            adapter.users = temp;
        }

        return this;
    }

    public ShareUserListDialog setCurrUserItem(ExpReportListItem item) {
        // Decides which row is highlighted and which tap is ignored; both readers use it without a
        // null check, so set it before show.
        adapter.currentUser = item;

        return this;
    }

    public void setLayout(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;

        // Applied both to the window now and to the stored size that onCreate uses.
        getWindow().setLayout(width, height);
    }


    @Override
    public void show() {
        super.show();
        // The setters don't notify the adapter, so every show refreshes the rows to pick up
        // changes made while hidden.
        adapter.notifyDataSetChanged();
    }

    public interface OnShareUserLoadListener {
        void onLoad(String number);
    }

    private class UserViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView stateIcon;
        private TextView titleView;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_gc_item_user_list);
            stateIcon = itemView.findViewById(R.id.iv_gc_item_user_list_state);
            titleView = itemView.findViewById(R.id.tv_gc_item_user_list_title);
        }
    }

    private class UserAdapter extends RecyclerView.Adapter<UserViewHolder> {
        public ArrayList<ExpReportListItem> users;
        public ExpReportListItem currentUser;

        @Override
        public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
            ExpReportListItem item = users.get(position);
            // Both branches set the background and the icon, so recycled rows never keep another
            // row's state. INVISIBLE hides the icon but keeps its space, so titles stay aligned.
            if (item.userNumber.equals(currentUser.userNumber)) {
                holder.itemLayout.setBackgroundColor(Color.parseColor("#FFF6FBFF"));
                holder.stateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.itemLayout.setBackgroundColor(Color.WHITE);
                holder.stateIcon.setVisibility(View.INVISIBLE);
            }

            holder.titleView.setText(item.userName);
        }

        @Override
        public int getItemCount() {
            return users == null ? 0 : users.size();
        }

        @NonNull
        @Override
        public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gc_share_user_list, parent, false);
            return new UserViewHolder(view);
        }
    }
}
