/*
 * Groups a list of AppAbrDistribute entries under one timer, a UUID identity and a joker; Lombok
 * setters chain.
 */
package com.calviria.abchamp.model.response.anderbaharregular;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;
import java.util.UUID;

@Data
@Accessors(chain = true)
public class AppAbrDistributeBulk {

    private long timer;
    private UUID identity;
    private String joker;

    private List<AppAbrDistribute> list;
}
