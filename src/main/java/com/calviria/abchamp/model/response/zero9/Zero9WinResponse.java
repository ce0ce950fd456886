/*
 * Lombok holder for two ints, angel and randPosition, which both stay zero until they are set.
 */
package com.calviria.abchamp.model.response.zero9;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Zero9WinResponse {
    private int angel;
    private int randPosition;
}
