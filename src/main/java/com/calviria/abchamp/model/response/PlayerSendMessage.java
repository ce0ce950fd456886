/*
 * Chainable Lombok data holder for a message, with sender and receiver ids and image strings.
 */
package com.calviria.abchamp.model.response;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class PlayerSendMessage {
    private Long senderId;
    private String senderImage;
    private Long receiverId;
    private String receiverImage, message;
}
