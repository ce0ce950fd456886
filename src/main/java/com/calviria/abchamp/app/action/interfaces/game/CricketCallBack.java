/*
 * Cricket listener with CommonCallBack's hooks. It receives the league list as an array, one
 * selected match, an array of CricketMyChal, and a chal confirmation naming the ChoseTeam. It also
 * gets the result of a collect for a match.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.app.model.dto.response.CricketLeagueResponse;
import com.calviria.abchamp.app.model.dto.response.CricketMatchResponse;
import com.calviria.abchamp.app.model.dto.response.CricketMyChal;
import com.calviria.abchamp.app.model.enums.ChoseTeam;

public interface CricketCallBack extends CommonCallBack {
    /**
     * Leagues arrive as a plain array, so an empty list is a zero-length array, not a separate
     * event.
     */
    void allMatchList(CricketLeagueResponse[] leagueResponses);

    void selectedMatch(CricketMatchResponse cricketMatchResponse);

    void allChal(CricketMyChal[] cricketMyChals);

    /**
     * The match id is a boxed Long, so implementers should allow for null.
     */
    void chalSuccess(ChoseTeam teamChose, Long matchId);

    /**
     * Success and failure both come through this one method via isSuccess, with remarks passed
     * either way.
     */
    void collectItem(boolean isSuccess, Long matchId, String remarks);
}
