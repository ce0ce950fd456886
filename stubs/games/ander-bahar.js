// STAND-IN for the Andar Bahar table ("AB", GameAbpActivity) of the game server that cannot be had.
// One table for everybody on socket channel ANDER_BAHAR. A round: STARTING (new shuffled deck, the joker drawn),
// JOKER (the joker shown), COUNTING (bets open, one event a second), DISTRIBUTE (cards dealt Andar, Bahar,
// Andar, .. until one has the joker's rank; bets closed), WIN (side and deal-length range paid).
// Bets (rang): 11 Andar and 22 Bahar pay x2; the deal length (cards dealt, the matching one included) pays
// 1 "1-5" x3.5, 2 "6-10" x4.5, 3 "11-15" x5.5, 4 "16-25" x4.5, 5 "26-30" x15, 6 "31-35" x25, 7 "36-40" x50, 8 "41+" x120.
// Addresses: GET /server/ander-bahar/connect (AppAbConnect), POST /server/ander-bahar/chal?rang=&amount= (AppAbChal,
// amount = the new balance), GET /server/socket/game/history/ANDER_BAHAR?size= (GameHistory[], value = AbGameHistory).
'use strict';

const u = require('./_util');

const TYPE = 'ANDER_BAHAR';
const RANGES = [[1, 5, 3.5], [6, 10, 4.5], [11, 15, 5.5], [16, 25, 4.5], [26, 30, 15], [31, 35, 25], [36, 40, 50], [41, 52, 120]];
const CHAL_SECONDS = 10, CARD_MS = 700;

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

    const multiplier = rang => rang === 11 ? (round.ander ? 2 : 0) : rang === 22 ? (round.ander ? 0 : 2)
        : rang === round.rang ? RANGES[rang - 1][2] : 0;

    const dealPhase = {
        name: 'DISTRIBUTE', ms: 0, run() {
            t.done();
            round.open = false;
            dealPhase.ms = round.deal.length * CARD_MS + 500;
            t.series(round.deal.map((c, i) => i + 1), CARD_MS, n => {
                round.dealt = n;
                publish('DISTRIBUTE', u.distribute(round, n));
            });
        }
    };

    const loop = ctx.loop([
        {
            name: 'STARTING', ms: 3000, run() {
                t.done();
                const deck = u.deck(), joker = deck.pop(), deal = [];
                do deal.push(deck.pop()); while (u.rank(deal[deal.length - 1]) !== u.rank(joker));
                round = {
                    identify: u.uuid(), joker, deal, dealt: 0, shown: false, open: false, bets: [],
                    ander: deal.length % 2 === 1, rang: RANGES.findIndex(r => deal.length >= r[0] && deal.length <= r[1]) + 1
                };
                publish('STARTING', { message: 'Game starting', users: users() });
            }
        },
        {
            name: 'JOKER', ms: 2000, run() {
                round.shown = true;
                publish('JOKER', round.joker);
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
        dealPhase,
        {
            name: 'WIN', ms: 5000, run() {
                t.done();
                round.open = false;
                round.paid = u.pay(ctx, round.bets, multiplier);
                const all = u.distribute(round, round.deal.length);
                history.unshift({ id: nextId++, joker: round.joker, winner: round.ander, ander: all.anderCards, bahar: all.baharCards });
                history.length = Math.min(history.length, 20);
                publish('WIN', { ...all, ander: round.ander, rang: round.rang });
            }
        }
    ]);

    ctx.route('GET', '/server/ander-bahar/connect', () => ({
        identify: round.identify || null, joker: round.shown ? round.joker : null, users: users(), mapDateTime: Date.now()
    }));

    ctx.route('POST', '/server/ander-bahar/chal', req => {
        const rang = Number(req.query.rang);
        if (!(rang === 11 || rang === 22 || (rang >= 1 && rang <= 8))) ctx.fail(400, 'Unknown chal ' + req.query.rang);
        const balance = u.bet(ctx, round, req.user, rang, u.amount(ctx, req.query.amount), 'Board close');
        return { rand: rang, type: rang === 11 ? 'ANDER' : rang === 22 ? 'BAHAR' : 'RANG', success: true, amount: balance, mapDateTime: Date.now() };
    });

    ctx.route('GET', '/server/socket/game/history/' + TYPE, req => history.slice(0, Number(req.query.size) || 10)
        .map(h => ({ id: h.id, value: JSON.stringify({ joker: h.joker, winner: h.winner, ander: h.ander, bahar: h.bahar }), gameType: TYPE })));

    return { reset, state: () => ({ phase: loop.phase, round, history }) };
};
