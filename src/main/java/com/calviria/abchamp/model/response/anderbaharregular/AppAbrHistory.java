/*
 * Lombok data holder for one room history entry, with chainable setters.
 */
package com.calviria.abchamp.model.response.anderbaharregular;

import java.util.UUID;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppAbrHistory {
    private Long roomId;
    private UUID identity;
    private String card;

    /**
     * Lombok strips the is prefix here, so the accessors are isAnder() and setAnder(boolean).
     */
    private boolean isAnder;
}
