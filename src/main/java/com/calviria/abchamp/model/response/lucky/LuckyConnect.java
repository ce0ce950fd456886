/*
 * Carries a list of history strings and a list of AppUserInfo users; Lombok generates accessors,
 * equality and setters that return this.
 */
package com.calviria.abchamp.model.response.lucky;

import com.calviria.abchamp.model.response.AppUserInfo;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class LuckyConnect {
    private List<String> history;
    private List<AppUserInfo> users;
 }
