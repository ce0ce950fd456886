/*
 * Read-only entry of tiger and dragon values with the winning DntType; Lombok adds getters and a
 * no-argument constructor that leaves all three fields null.
 */
package com.calviria.abchamp.model.response.dnt;

import com.calviria.abchamp.model.enums.DntType;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
public class DntHistory {
    private String tiger;
    private String dragon;
    private DntType winType;
    public DntHistory(String tiger, String dragon, DntType winType) {
        this.tiger = tiger;
        this.dragon = dragon;
        this.winType = winType;
    }
}
