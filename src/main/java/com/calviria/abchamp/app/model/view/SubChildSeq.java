/*
 * Holds id, chal, root and a SudValueType rank as read-only values. No constructor or setter here
 * assigns them, so this class's own code leaves them null.
 */
package com.calviria.abchamp.app.model.view;

import com.calviria.abchamp.model.enums.SudValueType;

public class SubChildSeq {
    private String id;
    private String chal;
    private String root;
    private SudValueType rank;

    public String getId() {
        return id;
    }

    public String getChal() {
        return chal;
    }

    public String getRoot() {
        return root;
    }

    public SudValueType getRank() {
        return rank;
    }
}
