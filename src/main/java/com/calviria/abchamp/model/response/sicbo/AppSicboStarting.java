/*
 * Sic bo start payload carrying a message and the user list, with chained setters and a timestamp
 * taken at construction.
 */
package com.calviria.abchamp.model.response.sicbo;

import com.calviria.abchamp.model.response.AppUserInfo;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.util.Date;
import java.util.List;

@Data
@NoArgsConstructor
@Accessors(chain = true)
@ToString
public class AppSicboStarting {
    private String message;
    private List<AppUserInfo> users;
    private long mapDateTime = new Date().getTime();
}
