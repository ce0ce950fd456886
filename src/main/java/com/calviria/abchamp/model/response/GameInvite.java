/*
 * Chainable Lombok data holder for an invite: room id, message, game type, amount and an
 * AppUserInfo.
 */
package com.calviria.abchamp.model.response;

import com.calviria.abchamp.model.enums.GameType;

import java.math.BigInteger;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class GameInvite {
    private String roomId;
    private String message;
    private GameType gameType;
    /**
     * BigInteger lets the amount go beyond the range of long.
     */
    private BigInteger amount;
    private AppUserInfo userInfo;
}
