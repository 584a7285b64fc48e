package com.baijiayun.groupclassui.base;

/** A view driven by a presenter. */
public interface BaseView {
    /**
     * Called to attach the presenter that drives this view.
     */
    void setPresenter(BasePresenter presenter);
}
