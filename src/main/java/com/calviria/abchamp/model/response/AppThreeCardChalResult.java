/*
 * Bundles the outcome of one move: hand text, message, the table, the current and previous players
 * and every player's cards, built through chainable Lombok setters and stamped with its creation
 * time.
 */
package com.calviria.abchamp.model.response;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppThreeCardChalResult {
    private String hand;
    private UUID identity;
    private String message;
    private AppTeenPattiTable table;
    private AppTeenPattiPlayer currentPlayer;
    private AppTeenPattiPlayer previousPlayer;
    private List<AppTeenPattiPlayer> allUserCard;
    private long mapDateTime;

    public AppThreeCardChalResult() {
        // Creation time in epoch milliseconds, set once here and later overwritable through the
        // setter.
        mapDateTime = new Date().getTime();
    }
}
