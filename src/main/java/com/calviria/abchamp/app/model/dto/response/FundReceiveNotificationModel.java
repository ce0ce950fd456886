package com.calviria.abchamp.app.model.dto.response;

/**
 * Names of the push data keys of a FUND_TRANSFER notification that hold the sender's info.
 */
public class FundReceiveNotificationModel {
    /**
     * Instance fields, not static: read them through an instance of this class.
     */
    public final String name = "name";
    public final String reference = "reference";
    public final String profilePicture = "profilePicture";
}
