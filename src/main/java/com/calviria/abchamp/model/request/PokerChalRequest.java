/*
 * Lombok @Data bean for a poker move; tableId may be null, and chalAmount defaults to 0.
 */
package com.calviria.abchamp.model.request;

import com.calviria.abchamp.model.enums.PokerChalType;
import lombok.Data;

@Data
public class PokerChalRequest {
    private Long tableId;
    private boolean allin;
    private long chalAmount;
    private PokerChalType chalType;
}
