package com.calviria.abchamp.app.model.dto.response;

import java.math.BigInteger;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * One fund transfer; the codes are the users' reference codes and createdAt is display text.
 */
@Data
@Accessors(chain = true)
public class TransHistory {
    /**
     * Only the sender has an id here; the receiver is known by name, code and image.
     */
    private Long senderId;
    private String senderName;
    private String senderCode;
    private String senderImage;
    private String receiverName;
    private String receiverCode;
    private String receiverImage;
    private BigInteger amount;
    private String createdAt;
}
