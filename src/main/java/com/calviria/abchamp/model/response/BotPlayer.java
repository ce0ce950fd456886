/*
 * Keeps a bot's id, token and playing flag, with Lombok accessors and an empty constructor.
 */
package com.calviria.abchamp.model.response;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class BotPlayer {
    Long id;
    String token;
    private boolean playing;
}
