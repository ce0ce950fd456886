/*
 * Mutable holder for one table's state (id, name, player count, turn index and amounts) with
 * Lombok getters, chainable setters, equals, hashCode and toString; each instance records its
 * creation time.
 */
package com.calviria.abchamp.model.response;

import java.math.BigInteger;
import java.util.Date;
import java.util.UUID;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppTeenPattiTable {
    private Long id;
    private String name;
    private UUID identity;
    private int userCount;
    private int nextPlayer;
    private BigInteger amount;
    private BigInteger amountForEntry;
    private BigInteger amountForNextChal;
    private long mapDateTime;

    public AppTeenPattiTable() {
        // Epoch milliseconds at construction, so every new instance carries when it was built.
        mapDateTime = new Date().getTime();
    }
}
