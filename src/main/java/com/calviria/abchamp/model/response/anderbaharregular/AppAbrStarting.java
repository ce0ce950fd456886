/*
 * Lombok data holder for one room's start payload, with chainable setters and nested player and
 * history lists.
 */
package com.calviria.abchamp.model.response.anderbaharregular;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppAbrStarting {
    private Long roomId;
    private int chalTime;
    private String message;
    /**
     * Lombok setters store the given list itself, without copying.
     */
    private List<AppAbrPlayer> users;
    private List<AppAbrHistory> history;
}
