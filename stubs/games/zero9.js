// STAND-IN for the Zero to Nine table (GameZeroToNineActivity) of the game server that cannot be had.
// One table for everybody on socket channel ZERO_9 (socket address CookiesUtil.SIC_BO_SOCKET). A round: STARTING
// (a number 0-9 drawn), COUNTING (bets open, one event a second), WIN (the wheel's stop angle for that number, as
// PartialGameZeroToNineActivity.poss reads it, and 3-5 full turns; bets paid). Bets are board codes "0".."9",
// "EVEN", "ODD", "BLACK", "RED"; a number wins the codes of Zero9Helper.codes (odd RED, even BLACK, 1-4 "EVEN",
// 5-9 "ODD", 0 only "0") and pays Zero9Helper.getRangVal: 0 x9.5, 2/4/6/8 x8.5, 1/3/5/7/9 x7.5, the others x2.
// Addresses: GET /server/zero9/connect (Zero9Connect), POST /server/zero9/chal?amount=&chalType=<board code>
// (Zero9ChalResponse, userBalance = the new balance, chalType as Zero9ChalType).
'use strict';

const crypto = require('crypto');
const u = require('./_util');

const TYPE = 'ZERO_9';
const CHAL_SECONDS = 10;
const CHAL_TYPE = { EVEN: 'NUM_0_4', ODD: 'NUM_5_9', BLACK: 'BLACK', RED: 'RED' };
for (let n = 0; n <= 9; n++) CHAL_TYPE[n] = 'NUM_' + n;

const codes = n => n === 0 ? ['0'] : [String(n), n % 2 === 0 ? 'BLACK' : 'RED', n > 4 ? 'ODD' : 'EVEN'];
const multiply = code => code === '0' ? 9.5 : /^[2468]$/.test(code) ? 8.5 : /^[13579]$/.test(code) ? 7.5 : 2;
// 9 stops at 18-53 degrees, 8 at 54-89, .., 1 at 306-341, 0 at 342-359 or 0-17.
const angleOf = n => n === 0 ? (342 + crypto.randomInt(36)) % 360 : 18 + (9 - n) * 36 + crypto.randomInt(36);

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
                const number = crypto.randomInt(10);
                round = { number, wins: codes(number), angel: angleOf(number), randPosition: crypto.randomInt(3, 6), open: false, bets: [] };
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
            name: 'WIN', ms: 10000, run() {
                t.done();
                round.open = false;
                round.paid = u.pay(ctx, round.bets, code => round.wins.includes(code) ? multiply(code) : 0);
                history.unshift(String(round.number));
                history.length = Math.min(history.length, 10);
                publish('WIN', { angel: round.angel, randPosition: round.randPosition });
            }
        }
    ]);

    ctx.route('GET', '/server/zero9/connect', () => ({ history, users: users() }));

    ctx.route('POST', '/server/zero9/chal', req => {
        const code = String(req.query.chalType);
        if (!Object.hasOwn(CHAL_TYPE, code)) ctx.fail(400, 'Unknown chal ' + code);
        const stake = u.amount(ctx, req.query.amount);
        const balance = u.bet(ctx, round, req.user, code, stake, 'Stop chal');
        return { userId: req.user.id, amount: stake, userBalance: balance, chalType: CHAL_TYPE[code] };
    });

    return { reset, state: () => ({ phase: loop.phase, round, history }) };
};
