/*
 * Jackson maps the snake_case keys of a token response onto these camelCase fields; Lombok
 * generates accessors.
 */
package com.calviria.abchamp.model.response;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class AccessToken {

    @JsonProperty("access_token")
    private String accessToken;

    /**
     * A primitive int, so an absent expires_in reads as 0.
     */
    @JsonProperty("expires_in")
    private int expiresIn;

    @JsonProperty("token_type")
    private String tokenType;

    @JsonProperty("refresh_token")
    private String refreshToken;

    @JsonProperty("member")
    private AppUserInfo member;

}
