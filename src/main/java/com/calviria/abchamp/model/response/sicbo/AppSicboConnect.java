/*
 * Sic bo connection payload pairing an identifier with a user list; Lombok getters, setters and
 * equality cover the members @Data would give, with chained setters.
 */
package com.calviria.abchamp.model.response.sicbo;

import com.calviria.abchamp.model.response.AppUserInfo;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@NoArgsConstructor
@Setter
@Getter
@EqualsAndHashCode
@Accessors(chain = true)
@ToString
public class AppSicboConnect {
    private UUID identify;
    private List<AppUserInfo> users;
    /**
     * Equality includes this field, so objects with the same content built in different
     * milliseconds compare unequal.
     */
    private long mapDateTime = new Date().getTime();
}
