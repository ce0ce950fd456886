package com.calviria.abchamp.app.model.view;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * View tag that keeps a label's first position.
 */
@Getter
@AllArgsConstructor
public class ChalLabelTag {
    /**
     * Final, so a label moved later can always go back to where it first was.
     */
    private final float initialX;
    private final float initialY;
}
