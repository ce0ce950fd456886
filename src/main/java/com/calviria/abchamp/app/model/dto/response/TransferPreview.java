/*
 * A fund transfer's figures side by side: transaction id, receiver's name, reference and image,
 * the transfer amount, service charge and recipient amount, and the sender's info.
 */
package com.calviria.abchamp.app.model.dto.response;

import com.calviria.abchamp.model.response.AppUserInfo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TransferPreview {
    private Long transId;
    private String receiverName;
    private String receiverReference;
    private String receiverImage;
    private BigDecimal transferAmount;
    private BigDecimal serviceCharge;
    private BigDecimal recipientAmount;
    private AppUserInfo senderInfo;
}
