/*
 * Holds a user's profile, level, locale and gold and balance amounts for responses, with Lombok
 * accessors plus a hand-written picture getter that supplies a default.
 */
package com.calviria.abchamp.model.response;

import java.math.BigInteger;
import java.util.Locale;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AppUserInfo {
    private Long id;
    private int level;
    private String name;
    private String email;
    private String appId;
    private Locale locale;
    private String userType;
    private boolean customer;
    private String reference;
    private BigInteger gold;
    private BigInteger balance;
    private String profilePicture;

    public String getProfilePicture(){
        // Lombok skips generating this getter because it is declared here; a null stored picture
        // is returned as a fixed default image address, though the field itself stays null.
        return profilePicture != null? profilePicture:"http://avatars.example:8000/static/image/profile.png";
    }
}
