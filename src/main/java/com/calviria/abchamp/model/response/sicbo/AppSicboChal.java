/*
 * Sic bo response with an untyped result, a success flag and a user amount, stamped with epoch
 * milliseconds at construction.
 */
package com.calviria.abchamp.model.response.sicbo;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.math.BigInteger;
import java.util.Date;

@Data
@NoArgsConstructor
@Accessors(chain = true)
@ToString
public class AppSicboChal {
    private Object data;
    private boolean success;
    private BigInteger userAmount;
    private long mapDateTime = new Date().getTime();
}
