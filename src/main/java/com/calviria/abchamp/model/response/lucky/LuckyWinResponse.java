/*
 * Wraps one card string; Lombok supplies its getter, chained setter and equality.
 */
package com.calviria.abchamp.model.response.lucky;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class LuckyWinResponse {
    private String card;
}
