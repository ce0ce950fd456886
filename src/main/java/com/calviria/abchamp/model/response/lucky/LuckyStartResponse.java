/*
 * Same shape as LuckyConnect: history strings plus AppUserInfo users, with Lombok-generated
 * chained accessors, equals and hashCode.
 */
package com.calviria.abchamp.model.response.lucky;

import com.calviria.abchamp.model.response.AppUserInfo;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class LuckyStartResponse {
    private List<String> history;
    private List<AppUserInfo> users;
 }
