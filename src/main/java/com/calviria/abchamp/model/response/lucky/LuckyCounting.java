/*
 * Holds a single int, chalTimeRemains, with Lombok accessors and chained setters.
 */
package com.calviria.abchamp.model.response.lucky;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class LuckyCounting {
    private int chalTimeRemains;
}
