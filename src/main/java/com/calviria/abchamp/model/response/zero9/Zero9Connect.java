/*
 * Lombok data holder that pairs a list of history strings with a list of AppUserInfo entries,
 * filled through chained setters.
 */
package com.calviria.abchamp.model.response.zero9;

import com.calviria.abchamp.model.response.AppUserInfo;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Zero9Connect {
    private List<String> history;
    private List<AppUserInfo> users;
}
