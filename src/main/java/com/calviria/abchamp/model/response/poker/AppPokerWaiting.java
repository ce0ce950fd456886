/*
 * Lombok data holder for a waiting entry's id, table and long-valued date; setters chain.
 */
package com.calviria.abchamp.model.response.poker;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.UUID;

@Data
@Accessors(chain = true)
public class AppPokerWaiting {

    private Long id;
    private Long tableId;
    private UUID identify;
    private long dateLong;
}
