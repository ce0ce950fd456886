/*
 * Collects socket destination names in a list.
 */
package com.calviria.abchamp.app.action.libs.socket;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionEvent {
    private List<String> destinations;

    public SubscriptionEvent() {
        this.destinations = new ArrayList<>();
    }

    /**
     * Returns the live list, so changes made by the caller show up here.
     */
    public List<String> getDestinations() {
        return destinations;
    }

    /**
     * Appends rather than replaces, so repeated calls grow the list and duplicates are kept.
     */
    public void setDestination(String des) {
        if (this.destinations == null) {
            this.destinations = new ArrayList<>();
        }
        this.destinations.add(des);
    }
}
