package com.calviria.abchamp.app.model.dto.response;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One Andar Bahar round, parsed from GameHistory.value. winner is true when Ander won.
 */
@Data
@Accessors(chain = true)
public class AbGameHistory {
    private String joker;
    private boolean winner;
    /**
     * The cards each side got; the history row shows ander[i] in slot i + 1.
     */
    private List<String> ander;
    private List<String> bahar;
}
