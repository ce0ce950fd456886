package com.calviria.abchamp.app.model.view;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A position on the screen.
 */
@Getter
@AllArgsConstructor
public class ContentXY {
    /**
     * Final fields with getters only: a position never changes once made.
     */
    private final float x;
    private final float y;
}
