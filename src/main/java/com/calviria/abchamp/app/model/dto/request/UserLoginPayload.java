package com.calviria.abchamp.app.model.dto.request;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Body of the login. A null Facebook token is a guest login, known to the server by the device id.
 */
@Data
@Accessors(chain = true)
public class UserLoginPayload {
    private String facebookToken;
    private String facebookAppId;
    private String message;
    private String deviceId;
    private String countryCode;
    /**
     * Filled from BuildConfig.VERSION_CODE at login; the server answers 426 when this version is
     * too old.
     */
    private int version;

    public UserLoginPayload(String facebookToken) {
        this.facebookToken = facebookToken;
    }
}
