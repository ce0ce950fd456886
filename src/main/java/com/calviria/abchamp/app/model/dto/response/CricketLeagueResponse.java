/*
 * One cricket league, its league type and the matches it holds.
 */
package com.calviria.abchamp.app.model.dto.response;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CricketLeagueResponse {
    private String league;
    private String leagueType;
    private List<CricketMatchResponse> matches;
}
