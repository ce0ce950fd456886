/*
 * Looks up localized strings by resource id through the Android Context given at construction.
 */
package com.calviria.abchamp.app.action.service;

import android.content.Context;

public class I18nService {

    private final Context context;

    public I18nService(Context context) {
        this.context = context;
    }

    public String get(int id) {
        return context.getString(id);
    }

}
