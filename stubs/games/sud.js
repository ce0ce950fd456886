// STAND-IN for the Seven Up Down table (GameSevenUpDownActivity) of the game server that cannot be had.
// One table for everybody on socket channel SEVEN_UP_DOWN (socket address CookiesUtil.SIC_BO_SOCKET). A round:
// STARTING (two dice thrown, a red and a black one), COUNTING (bets open, one event a second), WIN (dice shown,
// winning areas listed as SudValueType, bets paid). Areas and pay as SudUtil.getMultiply: DOWN (total 2-6) and
// UP (8-12) x2, COUNT7 x5, COUNT6/8 x6, COUNT5/9 x8, COUNT4/10 x10, COUNT3/11 x15, PAIR1..6 (both dice) x30.
// Addresses: GET /server/sud/connect (AppSudConnect), POST /server/sud/chal?amount=&chalType=<SudValueType>
// (AppSudChal, userAmount = the new balance).
'use strict';

const u = require('./_util');

const TYPE = 'SEVEN_UP_DOWN';
const CHAL_SECONDS = 10;
const AREAS = ['DOWN', 'UP', ...[1, 2, 3, 4, 5, 6].map(n => 'PAIR' + n), ...[3, 4, 5, 6, 7, 8, 9, 10, 11].map(n => 'COUNT' + n)];
const COUNT = { 7: 5, 6: 6, 8: 6, 5: 8, 9: 8, 4: 10, 10: 10, 3: 15, 11: 15 };

const multiply = type => type === 'DOWN' || type === 'UP' ? 2 : type.startsWith('COUNT') ? COUNT[type.slice(5)] : 30;

// The winning areas of two dice.
function wins(a, b) {
    const sum = a + b;
    return [...(sum < 7 ? ['DOWN'] : sum > 7 ? ['UP'] : []), ...(COUNT[sum] ? ['COUNT' + sum] : []), ...(a === b ? ['PAIR' + a] : [])];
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
                const [a, b] = u.dice(2);
                round = { identify: u.uuid(), dices: { number1: a, color1: 'RED', number2: b, color2: 'BLACK' }, wins: wins(a, b), open: false, bets: [] };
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
            name: 'WIN', ms: 9000, run() {
                t.done();
                round.open = false;
                round.paid = u.pay(ctx, round.bets, type => round.wins.includes(type) ? multiply(type) : 0);
                history.unshift(round.dices);
                history.length = Math.min(history.length, 13);
                publish('WIN', { dices: round.dices, totalAmount: u.staked(round.bets), diceType: round.wins });
            }
        }
    ]);

    ctx.route('GET', '/server/sud/connect', () => {
        const list = users();
        return { identify: round.identify || null, onlinePlayer: list.length, users: list, history };
    });

    ctx.route('POST', '/server/sud/chal', req => {
        const type = req.query.chalType;
        if (!AREAS.includes(type)) ctx.fail(400, 'Unknown chal ' + type);
        const balance = u.bet(ctx, round, req.user, type, u.amount(ctx, req.query.amount), 'Bet close');
        return { data: null, success: true, userAmount: balance };
    });

    return { reset, state: () => ({ phase: loop.phase, round, history }) };
};
