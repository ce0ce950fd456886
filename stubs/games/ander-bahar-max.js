// STAND-IN for the Andar Bahar Max table ("ABM", GameAbmActivity) of the game server that cannot be had.
// One table for everybody on socket channel ANDER_BAHAR_MAX. A round: STARTING (a shuffled 54-card deck, two of
// them jokers "JK"), COUNTING (bets open, one event a second; the screen closes at 1), DISTRIBUTE (7 cards to Andar
// and 7 to Bahar in turn, sent as ranks "A".."K"/"JK"; the screen has 7 places a side), WIN (bets paid).
// A bet is a side and a rank: it wins when that side got that rank, paying x2 for A..K and x4 for JK.
// Addresses: GET /server/ander-bahar-max/connect (AppAbConnect), POST /server/ander-bahar-max/chal?anderBaharType=
// ANDER|BAHAR&amount=&card=<rank> (AppAbChal, amount = the new balance), GET /server/socket/game/history/
// ANDER_BAHAR_MAX?size= (GameHistory[], value = AbmGameHistory {ander, bahar}).
'use strict';

const u = require('./_util');

const TYPE = 'ANDER_BAHAR_MAX';
const CARDS = [...u.RANKS, 'JK'];
const PER_SIDE = 7, CHAL_SECONDS = 10, CARD_MS = 1000;

module.exports = function (ctx) {
    const t = u.timers(ctx);
    let round, history, nextId;

    function reset() {
        t.stop();
        round = { open: false, bets: [], deal: [], dealt: 0 };
        history = [];
        nextId = 1;
    }
    reset();

    const publish = (type, payload) => ctx.publish(TYPE, type, payload);
    const users = () => u.players(ctx, TYPE).map(ctx.info);

    function multiplier(type) {
        const [side, card] = type.split(':'), all = u.distribute(round, round.deal.length);
        return (side === 'ANDER' ? all.anderCards : all.baharCards).includes(card) ? (card === 'JK' ? 4 : 2) : 0;
    }

    const loop = ctx.loop([
        {
            name: 'STARTING', ms: 3000, run() {
                t.done();
                round = { identify: u.uuid(), deal: u.deck(2).slice(0, 2 * PER_SIDE).map(u.rank), dealt: 0, open: false, bets: [] };
                publish('STARTING', { message: 'Game starting', users: users() });
            }
        },
        {
            name: 'COUNTING', ms: CHAL_SECONDS * 1000, run() {
                round.open = true;
                t.ticks(CHAL_SECONDS, second => publish('COUNTING', {
                    second, chalTime: true, totalAmount: u.staked(round.bets), currentAmount: u.staked(round.bets)
                }));
            }
        },
        {
            name: 'DISTRIBUTE', ms: 2 * PER_SIDE * CARD_MS + 500, run() {
                t.done();
                round.open = false;
                t.series(round.deal.map((c, i) => i + 1), CARD_MS, n => {
                    round.dealt = n;
                    publish('DISTRIBUTE', u.distribute(round, n));
                });
            }
        },
        {
            name: 'WIN', ms: 4000, run() {
                t.done();
                round.paid = u.pay(ctx, round.bets, multiplier);
                const all = u.distribute(round, round.deal.length);
                history.unshift({ id: nextId++, ander: all.anderCards, bahar: all.baharCards });
                history.length = Math.min(history.length, 20);
                publish('WIN', all);
            }
        }
    ]);

    ctx.route('GET', '/server/ander-bahar-max/connect', () => ({
        identify: round.identify || null, joker: null, users: users(), mapDateTime: Date.now()
    }));

    ctx.route('POST', '/server/ander-bahar-max/chal', req => {
        const side = req.query.anderBaharType, card = String(req.query.card || '').toUpperCase();
        if (!['ANDER', 'BAHAR'].includes(side) || !CARDS.includes(card))
            ctx.fail(400, 'Unknown chal ' + side + ' ' + req.query.card);
        const balance = u.bet(ctx, round, req.user, side + ':' + card, u.amount(ctx, req.query.amount), 'Board close');
        return { rand: 0, type: side, success: true, amount: balance, mapDateTime: Date.now() };
    });

    ctx.route('GET', '/server/socket/game/history/' + TYPE, req => history.slice(0, Number(req.query.size) || 10)
        .map(h => ({ id: h.id, value: JSON.stringify({ ander: h.ander, bahar: h.bahar }), gameType: TYPE })));

    return { reset, state: () => ({ phase: loop.phase, round, history }) };
};
