/*
 * Lombok data holder with the same history and users lists as Zero9Connect, filled through chained
 * setters.
 */
package com.calviria.abchamp.model.response.zero9;

import com.calviria.abchamp.model.response.AppUserInfo;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Zero9StartResponse {
    private List<String> history;
    private List<AppUserInfo> users;
}
