package com.calviria.abchamp.app.model.dto.response;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * The multiplies are decimal texts (parsed with Double.parseDouble); bet is false once the match
 * takes no more bets.
 */
@Data
@Accessors(chain = true)
public class CricketMatchResponse {
    private Long id;
    private String name;
    private String matchStart;
    private String leftTeam;
    private String rightTeam;
    private String leftTeamIcon;
    private String rightTeamIcon;
    /**
     * Decimal text such as "1.85"; Double.parseDouble throws on null or non-numeric text, so check
     * before parsing.
     */
    private String leftMultiply;
    private String rightMultiply;
    private boolean bet;
    private int leftChalCount;
    private int rightChalCount;
}
