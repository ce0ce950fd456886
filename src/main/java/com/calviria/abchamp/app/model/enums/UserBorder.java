/*
 * Two user tiers, USER and VIP, with no attached data.
 */
package com.calviria.abchamp.app.model.enums;

public enum UserBorder {
    USER, VIP
}
