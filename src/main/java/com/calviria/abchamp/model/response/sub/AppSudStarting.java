/*
 * Bundles a message, an online-player count, a user list and a dice history; it has the same shape
 * as the connect response, with a message in place of an identifier, and its setters chain.
 */
package com.calviria.abchamp.model.response.sub;

import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.sicbo.DiceInfo;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@ToString
@EqualsAndHashCode
@Getter
public class AppSudStarting {
    private String message;
    private int onlinePlayer;
    private List<AppUserInfo> users;
    /**
     * Defaults to an empty list, so a new object has a history even if setHistory is never called.
     */
    private List<DiceInfo> history = new ArrayList<>();

    public AppSudStarting setHistory(List<DiceInfo> history) {
        this.history = history;
        return this;
    }

    public AppSudStarting setMessage(String message) {
        this.message = message;
        return this;
    }

    public AppSudStarting setOnlinePlayer(int onlinePlayer) {
        this.onlinePlayer = onlinePlayer;
        return this;
    }

    /**
     * Keeps the caller's list reference without copying, so changes made to that list after this
     * call affect this object.
     */
    public AppSudStarting setUsers(List<AppUserInfo> users) {
        this.users = users;
        return this;
    }
}
