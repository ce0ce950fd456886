package com.calviria.abchamp.app.config;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Lobby game codes ("PN", "AB", "PK" ...) that the login answer marks as open or on hold. A code
 * in neither list is shown as upcoming.
 */
@Data
@Accessors(chain = true)
public class AllGame {
    /**
     * Both lists start empty, so until the login fills them every code counts as upcoming.
     */
    private List<String> active = new ArrayList<>();
    private List<String> hold = new ArrayList<>();

    /**
     * A code is open only when active holds an equal string; case and spelling must match exactly.
     */
    public boolean isActive(String gameCode) {
        return active.contains(gameCode);
    }

    public boolean isHold(String gameCode) {
        return hold.contains(gameCode);
    }
}
