/*
 * Chainable Lombok data holder that links an id and a string value to a game type.
 */
package com.calviria.abchamp.model.response;

import com.calviria.abchamp.model.enums.GameType;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class GameHistory {
    private Long id;
    private String value;
    private GameType gameType;
}
