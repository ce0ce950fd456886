/*
 * Response bean with a UUID, online player count, users and history; history starts as an empty
 * list, while users starts null.
 */
package com.calviria.abchamp.model.response.dnt;

import com.calviria.abchamp.model.response.AppUserInfo;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@Data
@Accessors(chain = true)
public class AppDntConnect {
    private UUID identify;
    private int onlinePlayer;
    private List<AppUserInfo> users;
    private List<DntHistory> history = new ArrayList<>();
}
