/*
 * Groups an identifier, an online-player count, a user list and a dice history; each setter
 * returns this, so the object can be filled in one chained expression.
 */
package com.calviria.abchamp.model.response.sub;

import com.calviria.abchamp.model.response.AppUserInfo;
import com.calviria.abchamp.model.response.sicbo.DiceInfo;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@ToString
@EqualsAndHashCode
@Getter
public class AppSudConnect {
    private UUID identify;
    private int onlinePlayer;
    private List<AppUserInfo> users;
    /**
     * Starts as an empty list, so getHistory returns a non-null list until setHistory replaces it.
     */
    private List<DiceInfo> history = new ArrayList<>();

    /**
     * Stores the given list reference itself, so a null argument makes getHistory return null and
     * later changes to the caller's list show here.
     */
    public AppSudConnect setHistory(List<DiceInfo> history) {
        this.history = history;
        return this;
    }

    public AppSudConnect setIdentify(UUID identify) {
        this.identify = identify;
        return this;
    }

    public AppSudConnect setOnlinePlayer(int onlinePlayer) {
        this.onlinePlayer = onlinePlayer;
        return this;
    }

    public AppSudConnect setUsers(List<AppUserInfo> users) {
        this.users = users;
        return this;
    }
}
