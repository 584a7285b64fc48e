package com.baijiayun.livecore.models.roomresponse;

/** Tells a shape listener to clear the whole board; carries nothing. */
public class LPMockClearCacheModel {
}
