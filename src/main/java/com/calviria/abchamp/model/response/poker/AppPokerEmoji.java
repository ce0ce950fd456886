/*
 * Lombok-generated data holder naming an emoji sent from one user to another.
 */
package com.calviria.abchamp.model.response.poker;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppPokerEmoji {

    private String emojiId;
    private Long senderUserId;
    private Long receiverUserId;
}
