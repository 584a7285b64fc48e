package com.baijiayun.groupclassui.window;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baijiayun.groupclassui.global.GroupClassActivity;
import com.baijiayun.groupclassui.global.IRouter;
import com.baijiayun.groupclassui.util.ViewQuery;

/**
 * A window is a view built once by onCreateView plus the router of its GroupClassActivity (null
 * under any other context). The router is set before onCreateView runs; subclass fields are not.
 */
public abstract class BaseWindow {
    protected IRouter iRouter;
    protected ViewQuery $;
    private final View view;

    public BaseWindow(Context context) {
        // Under any other context iRouter stays null, and subclasses must check it.
        if (context instanceof GroupClassActivity) {
            iRouter = ((GroupClassActivity) context).getRouter();
        }
        // Runs from this constructor, so onCreateView may use only the context and iRouter.
        view = onCreateView(context);
        $ = new ViewQuery(view);
    }

    protected abstract View onCreateView(Context context);

    public View getView() {
        return view;
    }

    public void showToastMessage(String message) {
        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Takes the view out of its parent; subclasses release their own resources first. */
    public void onDestroy() {
        // A view that was never attached is left as it is.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
