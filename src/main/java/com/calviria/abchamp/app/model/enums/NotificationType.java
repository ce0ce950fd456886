/*
 * Two notification kinds, INVITATION or FUND_TRANSFER, with no attached data.
 */
package com.calviria.abchamp.app.model.enums;

public enum NotificationType {
    INVITATION, FUND_TRANSFER
}
