/*
 * Poker listener that adds waiting and preparing states, a start with the found room, and join,
 * leave and fold events as AppPokerPlayer. It also reports chal, community cards, emoji, the
 * winner, player chat messages and a text message.
 */
package com.calviria.abchamp.app.action.interfaces.game;

import com.calviria.abchamp.model.response.PlayerSendMessage;
import com.calviria.abchamp.model.response.poker.AppCommunityCard;
import com.calviria.abchamp.model.response.poker.AppPokerChal;
import com.calviria.abchamp.model.response.poker.AppPokerEmoji;
import com.calviria.abchamp.model.response.poker.AppPokerFindRoom;
import com.calviria.abchamp.model.response.poker.AppPokerPlayer;
import com.calviria.abchamp.model.response.poker.AppPokerWaiting;
import com.calviria.abchamp.model.response.poker.AppPokerWin;

public interface PokerCallBack extends CommonCallBack {
    /**
     * Unlike the isSocketConnection used by the other game listeners, this name does not merge
     * with theirs, so a class implementing several needs both methods.
     */
    void pokerSocketConnection(boolean isConnected);

    void pokerWaiting(AppPokerWaiting pokerWaiting);

    /**
     * Preparing reuses the AppPokerWaiting type, the same payload as pokerWaiting.
     */
    void pokerPreparing(AppPokerWaiting pokerWaiting);

    void pokerStart(AppPokerFindRoom pokerFindRoom);

    void pokerJoin(AppPokerPlayer pokerPlayer);

    void pokerLeave(AppPokerPlayer pokerPlayer);

    void pokerChal(AppPokerChal pokerChal);

    /**
     * Fold passes the same AppPokerPlayer type as join and leave.
     */
    void pokerFold(AppPokerPlayer pokerPlayer);

    void pokerCommunityCard(AppCommunityCard card);

    void pokerEmoji(AppPokerEmoji emoji);

    void pokerWinner(AppPokerWin poker);

    /**
     * Unlike the other game listeners' message hooks, this one carries a finishActivity flag
     * alongside the text.
     */
    void pokerMessage(String message, boolean finishActivity);

    void pokerPlayerSendMessage(PlayerSendMessage message);
}
