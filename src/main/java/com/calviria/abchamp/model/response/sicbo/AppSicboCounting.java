/*
 * Countdown snapshot for a sic bo table: seconds left, a boolean flag, total and current amounts,
 * and six per-player lists of AppSicboChal entries.
 */
package com.calviria.abchamp.model.response.sicbo;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

@ToString
@NoArgsConstructor
@Data
public class AppSicboCounting {
    private int second;
    /**
     * For this boolean, Lombok drops the "is" prefix and generates isChalTime() and setChalTime().
     */
    private boolean isChalTime;
    private BigInteger totalAmount;
    private BigInteger currentAmount;
    private List<AppSicboChal> player1Amount;
    private List<AppSicboChal> player2Amount;
    private List<AppSicboChal> player3Amount;
    private List<AppSicboChal> player4Amount;
    private List<AppSicboChal> player5Amount;
    private List<AppSicboChal> player6Amount;
    private long mapDateTime = new Date().getTime();
}
