/*
 * A BaseResponse typed to a list of AppUserInfo, used for the friend list.
 */
package com.calviria.abchamp.app.model.dto.response;

import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.BaseResponse;

import java.util.List;

public class MyFriendList extends BaseResponse<List<AppUserInfo>> {
}
