/*
 * Room connection data: id, joker, players, history and entry amount. Lombok accessors chain
 * because each setter returns this.
 */
package com.calviria.abchamp.model.response.anderbaharregular;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class AppAbrConnect {

    private Long roomId;
    private String joker;

    private List<AppAbrPlayer> users;

    private List<AppAbrHistory> history;

    private AppAbrEntryAmount entryAmount;
}
