// STAND-IN for the Lucky 7 table (GameLuckyActivity) of the game server that cannot be had.
// One table for everybody on socket channel LUCKY_7 (socket address CookiesUtil.SIC_BO_SOCKET). A round: STARTING
// (one card drawn from a fresh shuffled deck), COUNTING (bets open, one event a second), WIN (the card shown, bets
// paid). The 21 areas (LuckyChalType) and what the screen pays (PartialGameLuckyActivity.getMultiply):
// RED/BLACK by the suit colour, LOW, HIGH (8-K) x2; SPADES/HEART/DIAMOND/CLUB x4; CARD_7 x12; CARD_A..CARD_K
// other than 7 x11. A 7 is neither LOW nor HIGH.
// Addresses: GET /server/lucky/connect (LuckyConnect), POST /server/lucky/chal?amount=&chalType=<LuckyChalType>
// (LuckyChalResponse, userBalance = the new balance).
'use strict';

const u = require('./_util');

const TYPE = 'LUCKY_7';
const CHAL_SECONDS = 10;
const SUIT = { S: 'SPADES', H: 'HEART', D: 'DIAMOND', C: 'CLUB' };
const AREAS = ['SPADES', 'HEART', 'DIAMOND', 'CLUB', 'RED', 'BLACK', 'LOW', 'HIGH', ...u.RANKS.map(r => 'CARD_' + r)];

function multiply(type) {
    if (['LOW', 'HIGH', 'RED', 'BLACK'].includes(type)) return 2;
    if (Object.values(SUIT).includes(type)) return 4;
    return type === 'CARD_7' ? 12 : 11;
}

// The areas a card wins.
function wins(card) {
    const suit = card[0], r = u.RANKS.indexOf(u.rank(card));
    return [SUIT[suit], 'HD'.includes(suit) ? 'RED' : 'BLACK', ...(r < 6 ? ['LOW'] : r > 6 ? ['HIGH'] : []), 'CARD_' + u.rank(card)];
}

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
                const card = u.deck().pop();
                round = { card, wins: wins(card), open: false, bets: [] };
                publish('STARTING', { history, users: users() });
            }
        },
        {
            name: 'COUNTING', ms: CHAL_SECONDS * 1000, run() {
                round.open = true;
                t.ticks(CHAL_SECONDS, second => publish('COUNTING', { chalTimeRemains: second }));
            }
        },
        {
            name: 'WIN', ms: 5000, run() {
                t.done();
                round.open = false;
                round.paid = u.pay(ctx, round.bets, type => round.wins.includes(type) ? multiply(type) : 0);
                history.unshift(round.card);
                history.length = Math.min(history.length, 20);
                publish('WIN', { card: round.card });
            }
        }
    ]);

    ctx.route('GET', '/server/lucky/connect', () => ({ history, users: users() }));

    ctx.route('POST', '/server/lucky/chal', req => {
        const type = req.query.chalType;
        if (!AREAS.includes(type)) ctx.fail(400, 'Unknown chal ' + type);
        const stake = u.amount(ctx, req.query.amount);
        const balance = u.bet(ctx, round, req.user, type, stake, 'Stop chal');
        return { userId: req.user.id, amount: stake, userBalance: balance, chalType: type };
    });

    return { reset, state: () => ({ phase: loop.phase, round, history }) };
};
