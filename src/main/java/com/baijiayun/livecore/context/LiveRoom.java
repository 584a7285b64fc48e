/*
 * Read-only view of the room for the UI, plus its view models. In LiveRoomImpl the view model
 * getters and the template and position values stay unset until the login response has been
 * handled.
 */
package com.baijiayun.livecore.context;

import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPH5CoursewareViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPOnlineUserViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPSpeakQueueViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

/** The live room as the UI sees it. */
public interface LiveRoom {
    LPConstants.SmallClassTemplateType getSmallClassTemplateType();

    /** Three comma-separated flags "0"/"1" for student, teacher, assistant; "0" = seats shown. */
    String getSmallClassUserPosition();

    IUserModel getCurrentUser();

    boolean isTeacherOrAssistant();

    LPDocListViewModel getDocListVM();

    LPH5CoursewareViewModel getH5CoursewareVM();

    LPSpeakQueueViewModel getSpeakQueueVM();

    LPOnlineUserViewModel getOnlineUserVM();

    /**
     * In LiveRoomImpl each call returns a new shape view model bound to the given listener.
     */
    ShapeVM newShapeVM(ShapeVM.LPShapeReceiverListener listener);
}
