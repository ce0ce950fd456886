/*
 * Six user-wide event kinds, declared from LEVEL_UP_INFO to GO_LOBBY.
 */
package com.calviria.abchamp.model.enums;

public enum UserAllEvent {
    LEVEL_UP_INFO,
    FRIEND_REQUEST,
    STAND_UP,
    INVITATION,
    LOGOUT,
    GO_LOBBY
}
