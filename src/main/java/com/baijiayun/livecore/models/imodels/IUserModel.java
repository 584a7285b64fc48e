/*
 * Read-only view of a user: its id, number, name and user type.
 */
package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

public interface IUserModel {
    String getUserId();

    String getNumber();

    String getName();

    LPConstants.LPUserType getType();
}
