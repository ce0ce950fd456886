/*
 * Carries a start message and a list of users, and Lombok generates its getters, equals, hashCode
 * and toString. Each hand-written setter returns this, so calls can be chained.
 */
package com.calviria.abchamp.model.response.anderbahar;

import com.calviria.abchamp.model.response.AppUserInfo;
import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import java.util.Date;
import java.util.List;

@Getter
@ToString
@EqualsAndHashCode
@FieldDefaults(level = AccessLevel.PRIVATE)
public class AppAbStarting {

    String message;

    List<AppUserInfo> users;

    /**
     * Defaults to the creation time in epoch milliseconds and counts toward equality;
     * setMapDateTime overwrites it.
     */
    long mapDateTime = new Date().getTime();

    public AppAbStarting setMapDateTime(long mapDateTime) {
        this.mapDateTime = mapDateTime;
        return this;
    }

    public AppAbStarting setMessage(String message) {
        this.message = message;
        return this;
    }

    public AppAbStarting setUsers(List<AppUserInfo> users) {
        this.users = users;
        return this;
    }

}
