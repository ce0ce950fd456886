/*
 * Lombok @Data bean for a three-card move; amount starts null and blind starts false.
 */
package com.calviria.abchamp.model.request;

import com.calviria.abchamp.model.enums.ChalType;
import lombok.Data;

import java.math.BigInteger;

@Data
public class ThreeCardChalRequest {
    private boolean blind;
    private ChalType chalType;
    private BigInteger amount;
}
