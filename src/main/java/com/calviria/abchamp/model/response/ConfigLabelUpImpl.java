/*
 * Serializable, chain-settable record of a win count, label number and long amount.
 */
package com.calviria.abchamp.model.response;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ConfigLabelUpImpl implements Serializable {
    private int win;
    private int label;
    private long amount;

}
