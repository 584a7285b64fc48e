package com.baijiayun.groupclassui.base;

/** Marker type of a presenter. */
public interface BasePresenter {
}
