/*
 * Chainable Lombok data holder with a UUID, a joker string, an AppUserInfo list and a timestamp.
 */
package com.calviria.abchamp.model.response.anderbahar;

import com.calviria.abchamp.model.response.AppUserInfo;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppAbConnect {
    private UUID identify;
    private String joker;
    private List<AppUserInfo> users;
    /**
     * Holds epoch milliseconds taken when the instance is constructed.
     */
    private long mapDateTime = new Date().getTime();
}
