package com.calviria.abchamp.app.model.dto.response;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One Andar Bahar Max round, parsed from GameHistory.value: the cards dealt to each side.
 */
@Data
@Accessors(chain = true)
public class AbmGameHistory {
    /**
     * Ranks each side got ("A" to "K"); the history strip marks each one.
     */
    private List<String> ander;
    private List<String> bahar;
}
