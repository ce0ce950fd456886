/*
 * Lombok holder for one int, chalTimeRemains, which stays zero until it is set.
 */
package com.calviria.abchamp.model.response.zero9;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Zero9Counting {
    private int chalTimeRemains;
}
