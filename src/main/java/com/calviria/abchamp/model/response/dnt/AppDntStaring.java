/*
 * Response bean with a message, online player count, users and a history list that starts empty;
 * Lombok setters return this for chaining.
 */
package com.calviria.abchamp.model.response.dnt;

import com.calviria.abchamp.model.response.AppUserInfo;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.ArrayList;
import java.util.List;

@Data
@Accessors(chain = true)
public class AppDntStaring {
    private String message;
    private int onlinePlayer;
    private List<AppUserInfo> users;
    private List<DntHistory> history = new ArrayList<>();
}
