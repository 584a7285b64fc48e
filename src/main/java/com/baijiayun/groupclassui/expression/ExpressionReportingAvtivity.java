/*
 * Reads a report list from the launching intent, shows one entry's name and image, and lets the
 * user share it or switch to another user. The share button hands the current item and the link to
 * a ShareDialog together with the embedding app's listener; the switch button opens a user list
 * whose choice comes back through show. Until show finds an entry nothing is displayed and both
 * buttons do nothing.
 */
package com.baijiayun.groupclassui.expression;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.groupclassui.InteractiveClassUI;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.dialog.ShareDialog;
import com.baijiayun.groupclassui.dialog.ShareUserListDialog;
import com.baijiayun.groupclassui.model.ShareExpReportListModel;
import com.baijiayun.groupclassui.model.ShareExpReportListModel.ExpReportListItem;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

/**
 * Shows one user's expression report. Extras: "report_list" (ShareExpReportListModel as plain Gson JSON),
 * "user_number" (the report shown first), "link" (the shared link).
 */
public class ExpressionReportingAvtivity extends Activity {
    private ShareExpReportListModel model;
    private ExpReportListItem current;
    private TextView nameView;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expression_reporting);
        nameView = findViewById(R.id.tv_exp_report_name);
        imageView = findViewById(R.id.iv_exp_report_image);
        // A missing extra makes Gson return null, which is replaced by an empty model so later
        // code only has to check model.list.
        model = new Gson().fromJson(getIntent().getStringExtra("report_list"), ShareExpReportListModel.class);
        if (model == null) model = new ShareExpReportListModel();
        String link = getIntent().getStringExtra("link");
        // link is captured once here; every share uses the value from the launching intent.
        findViewById(R.id.btn_exp_report_share).setOnClickListener(v -> {
            if (current != null) {
                new ShareDialog(this, InteractiveClassUI.getOnShareListener()).setExpReportItem(current)
                        .setCurrLinkUrl(link).show();
            }
        });
        findViewById(R.id.btn_exp_report_switch).setOnClickListener(v -> {
            if (current != null) {
                // The picked user number is passed to show, which replaces the displayed entry.
                new ShareUserListDialog(this, this::show).setAllUser(model.list).setCurrUserItem(current).show();
            }
        });
        show(getIntent().getStringExtra("user_number"));
    }

    private void show(String number) {
        // A null number, a null list, a missing key or an empty array leaves the previous entry in
        // place; only the first item of the array is ever shown.
        ExpReportListItem[] items = number == null || model.list == null ? null : model.list.get(number);
        if (items == null || items.length == 0) return;
        current = items[0];
        nameView.setText(current.userName);
        Glide.with(this).load(current.expUrl).into(imageView);
    }
}
