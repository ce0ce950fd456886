// STAND-IN for the Dragon Tiger table (GameDragonTigerActivity) of the game server that cannot be had.
// One table for everybody on socket channel DRAGON_AND_TIGER (socket address CookiesUtil.SIC_BO_SOCKET); the events
// are typed by SudEventType, as the presenter parses them. A round: STARTING (a fresh shuffled deck, one card for
// Dragon and one for Tiger), COUNTING (bets open, one event a second), WIN (cards shown, bets paid). The higher
// rank wins (A low, K high), equal ranks are a TIE; pay as DntUtil.multiply: DRAGON/TIGER x2, TIE x12 (on a tie
// the Dragon and Tiger bets are lost, as the screen sweeps them).
// Addresses: GET /server/dnt/connect (AppDntConnect), POST /server/dnt/chal?amount=&chalType=DRAGON|TIGER|TIE
// (AppDntChal, userAmount = the new balance).
'use strict';

const u = require('./_util');

const TYPE = 'DRAGON_AND_TIGER';
const CHAL_SECONDS = 10;

module.exports = function (ctx) {
    const t = u.timers(ctx);
    let round, history;

    function reset() {
        t.stop();
        round = { open: false, bets: [] };
        history = [];
    }
    reset();

    const publish = (type, payload) => ctx.publish(TYPE, type, payload);
    const users = () => u.players(ctx, TYPE).map(ctx.info);

    const loop = ctx.loop([
        {
            name: 'STARTING', ms: 3000, run() {
                t.done();
                const deck = u.deck(), dragonCard = deck.pop(), tigerCard = deck.pop();
                const d = u.RANKS.indexOf(u.rank(dragonCard)), ti = u.RANKS.indexOf(u.rank(tigerCard));
                round = { identify: u.uuid(), dragonCard, tigerCard, winType: d > ti ? 'DRAGON' : ti > d ? 'TIGER' : 'TIE', open: false, bets: [] };
                const list = users();
                publish('STARTING', { message: 'New bet starting', onlinePlayer: list.length, users: list, history });
            }
        },
        {
            name: 'COUNTING', ms: CHAL_SECONDS * 1000, run() {
                round.open = true;
                t.ticks(CHAL_SECONDS, second => publish('COUNTING', {
                    second, chalTime: true, totalAmount: u.staked(round.bets), currentAmount: u.staked(round.bets),
                    playerBets: u.perUser(round.bets)
                }));
            }
        },
        {
            name: 'WIN', ms: 8000, run() {
                t.done();
                round.open = false;
                round.paid = u.pay(ctx, round.bets, type => type !== round.winType ? 0 : type === 'TIE' ? 12 : 2);
                history.unshift({ tiger: round.tigerCard, dragon: round.dragonCard, winType: round.winType });
                history.length = Math.min(history.length, 20);
                publish('WIN', { winType: round.winType, tigerCard: round.tigerCard, dragonCard: round.dragonCard, totalAmount: u.staked(round.bets) });
            }
        }
    ]);

    ctx.route('GET', '/server/dnt/connect', () => {
        const list = users();
        return { identify: round.identify || null, onlinePlayer: list.length, users: list, history };
    });

    ctx.route('POST', '/server/dnt/chal', req => {
        const type = req.query.chalType;
        if (!['DRAGON', 'TIGER', 'TIE'].includes(type)) ctx.fail(400, 'Unknown chal ' + type);
        const stake = u.amount(ctx, req.query.amount);
        const balance = u.bet(ctx, round, req.user, type, stake, 'Bet close');
        return { data: { chalType: type, amount: stake }, success: true, userAmount: balance };
    });

    return { reset, state: () => ({ phase: loop.phase, round, history }) };
};
