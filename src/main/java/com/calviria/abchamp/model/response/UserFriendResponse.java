/*
 * Serializable, chainable Lombok holder that groups two UserShortInfo lists with one
 * UserFriendGame list.
 */
package com.calviria.abchamp.model.response;

import com.calviria.abchamp.model.response.other.UserFriendGame;
import com.calviria.abchamp.model.response.other.UserShortInfo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class UserFriendResponse implements Serializable {
    /**
     * This one declaration makes two separate list fields, and each gets its own getter and
     * setter.
     */
    private List<UserShortInfo> friends, request;
    private List<UserFriendGame> friendPlay;
}
