package com.calviria.abchamp.app.action.interfaces;

import com.calviria.abchamp.model.response.AppUserInfo;

public interface SplashScreenCallback {
    /**
     * The forceUpgrade flag is what separates this overload from the one-argument form.
     */
    void upgradeRequired(String upgradeLink, boolean forceUpgrade);

    void upgradeRequired(String upgradeLink);

    void errorMessage(String message);

    void loginSuccessful(AppUserInfo appUserInfo);

    void goTutorial();
}
