/*
 * Lombok data holder pairing a room id with an int second count.
 */
package com.calviria.abchamp.model.response.anderbaharregular;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppAbrPreparing {
    private int second;
    private Long roomId;
}
