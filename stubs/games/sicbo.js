// STAND-IN for the Sic Bo table (GameSbActivity) of the game server that cannot be had.
// One table for everybody on socket channel SIC_BO (socket address CookiesUtil.SIC_BO_SOCKET). A round: STARTING
// (three dice thrown), COUNTING (bets open, one event a second), WIN (dice shown, winning cells listed, bets paid).
// The cells (SicboValueType; what the screen lights, PartialGameSbActivity.keys) and their pay:
// LOW (total 3-10) / HIGH (11-18) x2, triples included as the screen lights them; THREE (any triple) x31;
// PAIR1..6 (at least two dice of it) x11; COUNT4/17 x61, COUNT5/16 x31, COUNT6/15 x18, COUNT7/14 x13,
// COUNT8/13 x9, COUNT9/12 x7, COUNT10/11 x7; DICE_NUMBER_1..6 x(1 + the dice showing it).
// Addresses: GET /server/sicbo/connect (AppSicboConnect), POST /server/sicbo/chal?ratio=&amount=&diceType=
// (AppSicboChal, userAmount = the new balance; the pay is this table's, ratio is not read),
// GET /server/socket/game/history/SIC_BO?size= (GameHistory[], value "d1,d2,d3").
'use strict';

const u = require('./_util');

const TYPE = 'SIC_BO';
const CHAL_SECONDS = 10;
const COUNT = { 4: 61, 5: 31, 6: 18, 7: 13, 8: 9, 9: 7, 10: 7, 11: 7, 12: 7, 13: 9, 14: 13, 15: 18, 16: 31, 17: 61 };
const CELLS = ['LOW', 'HIGH', 'THREE', ...[1, 2, 3, 4, 5, 6].flatMap(n => ['PAIR' + n, 'DICE_NUMBER_' + n]),
    ...Object.keys(COUNT).map(n => 'COUNT' + n)];

// The winning cells of three dice.
function wins(dices) {
    const sum = dices.reduce((a, b) => a + b, 0), faces = [...new Set(dices)];
    return [sum <= 10 ? 'LOW' : 'HIGH', ...(faces.length === 1 ? ['THREE'] : []),
        ...faces.filter(f => dices.filter(d => d === f).length >= 2).map(f => 'PAIR' + f),
        ...(COUNT[sum] ? ['COUNT' + sum] : []), ...faces.map(f => 'DICE_NUMBER_' + f)];
}

function multiply(type, dices) {
    if (type === 'LOW' || type === 'HIGH') return 2;
    if (type === 'THREE') return 31;
    if (type.startsWith('PAIR')) return 11;
    if (type.startsWith('COUNT')) return COUNT[type.slice(5)];
    return 1 + dices.filter(d => 'DICE_NUMBER_' + d === type).length;
}

module.exports = function (ctx) {
    const t = u.timers(ctx);
    let round, history, nextId;

    function reset() {
        t.stop();
        round = { open: false, bets: [] };
        history = [];
        nextId = 1;
    }
    reset();

    const publish = (type, payload) => ctx.publish(TYPE, type, payload);
    const users = () => u.players(ctx, TYPE).map(ctx.info);

    const loop = ctx.loop([
        {
            name: 'STARTING', ms: 3000, run() {
                t.done();
                const dices = u.dice(3);
                round = { identify: u.uuid(), dices, wins: wins(dices), open: false, bets: [] };
                publish('STARTING', { message: 'Place your bets', users: users(), mapDateTime: Date.now() });
            }
        },
        {
            name: 'COUNTING', ms: CHAL_SECONDS * 1000, run() {
                round.open = true;
                t.ticks(CHAL_SECONDS, second => publish('COUNTING', {
                    second, chalTime: true, totalAmount: u.staked(round.bets), currentAmount: u.staked(round.bets), mapDateTime: Date.now()
                }));
            }
        },
        {
            name: 'WIN', ms: 8000, run() {
                t.done();
                round.open = false;
                round.paid = u.pay(ctx, round.bets, type => round.wins.includes(type) ? multiply(type, round.dices) : 0);
                history.unshift({ id: nextId++, value: round.dices.join(','), gameType: TYPE });
                history.length = Math.min(history.length, 20);
                publish('WIN', { dices: round.dices, totalAmount: u.staked(round.bets), diceType: round.wins, mapDateTime: Date.now() });
            }
        }
    ]);

    ctx.route('GET', '/server/sicbo/connect', () => ({ identify: round.identify || null, users: users(), mapDateTime: Date.now() }));

    ctx.route('POST', '/server/sicbo/chal', req => {
        const type = req.query.diceType;
        if (!CELLS.includes(type)) ctx.fail(400, 'Unknown chal ' + type);
        const balance = u.bet(ctx, round, req.user, type, u.amount(ctx, req.query.amount), 'Bet close');
        return { data: null, success: true, userAmount: balance, mapDateTime: Date.now() };
    });

    ctx.route('GET', '/server/socket/game/history/' + TYPE, req => history.slice(0, Number(req.query.size) || 10));

    return { reset, state: () => ({ phase: loop.phase, round, history }) };
};
