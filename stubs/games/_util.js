// STAND-IN helper, not a game module (server.js skips files whose name starts with "_"): what the game
// stand-in modules of this folder share. Cards are a suit letter S/H/D/C and a rank A,2..10,J,Q,K ("H10", "SK"),
// the codes VarUtil.GET_CARD reads; "JK" is a joker (Andar Bahar Max deck).
'use strict';

const crypto = require('crypto');

const RANKS = ['A', '2', '3', '4', '5', '6', '7', '8', '9', '10', 'J', 'Q', 'K'];
const SUITS = ['S', 'H', 'D', 'C'];

function shuffle(list) {
    for (let i = list.length - 1; i > 0; i--) {
        const j = crypto.randomInt(i + 1);
        [list[i], list[j]] = [list[j], list[i]];
    }
    return list;
}

const deck = (jokers = 0) => shuffle([...SUITS.flatMap(s => RANKS.map(r => s + r)), ...Array(jokers).fill('JK')]);
const rank = card => card === 'JK' ? card : card.slice(1);
const dice = n => Array.from({ length: n }, () => crypto.randomInt(1, 7));
const uuid = () => crypto.randomUUID();

// The users whose socket is in that game now (presence from the socket query or the last channel join).
const players = (ctx, gameType) => ctx.users.all().filter(u => {
    const p = ctx.presence.get(u.id);
    return p && p.gameType === gameType;
});

// A stake from the request: a whole positive number.
function amount(ctx, value) {
    if (!/^\d+$/.test(String(value === undefined || value === null ? '' : value)) || Number(value) <= 0)
        ctx.fail(400, 'Please enter valid amount');
    return Number(value);
}

// A bet on the open board: refused with closedMessage (the screen's own words) when betting is closed; else the
// stake leaves the balance (ctx.balance refuses "Insufficient balance") and the bet is kept. Answers the balance.
function bet(ctx, round, user, type, stake, closedMessage) {
    if (!round.open) ctx.fail(400, closedMessage);
    const balance = ctx.balance(user.id, -stake);
    round.bets.push({ userId: user.id, type, amount: stake });
    return balance;
}

const staked = bets => bets.reduce((sum, b) => sum + b.amount, 0);

// Pays every bet stake x multiplier(type) (rounded down; 0 = lost) into the balances; answers {userId: paid}.
function pay(ctx, bets, multiplier) {
    const paid = {};
    for (const b of bets) {
        const win = Math.floor(b.amount * multiplier(b.type));
        if (win > 0) ctx.balance(b.userId, win);
        paid[b.userId] = (paid[b.userId] || 0) + win;
    }
    return paid;
}

// The bets summed per user, as BoardPlayerBet {userId, amount}.
function perUser(bets) {
    const sums = new Map();
    bets.forEach(b => sums.set(b.userId, (sums.get(b.userId) || 0) + b.amount));
    return [...sums].map(([userId, sum]) => ({ userId, amount: sum }));
}

// AppAbDistribute (Andar Bahar and Andar Bahar Max) after the first n cards of round.deal: the 1st, 3rd, .. are
// Andar's.
function distribute(round, n) {
    const cards = round.deal.slice(0, n);
    return {
        totalAmount: staked(round.bets), card: cards[n - 1], ander: (n - 1) % 2 === 0, rang: 0,
        anderCards: cards.filter((c, i) => i % 2 === 0), baharCards: cards.filter((c, i) => i % 2 === 1)
    };
}

// Timers that live inside one phase. ticks(seconds, fn): fn(seconds) now and, while config.autoRun, fn(seconds-1)
// .. fn(1) a second apart (the countdown events). series(items, gapMs, fn): fn(item) for each item gapMs apart
// (all at once without autoRun). done(): what is left of a series runs now, in order, and the ticks stop; each
// phase calls it first, so a stepped test gets every event in order. stop(): drops everything (reset).
function timers(ctx) {
    let pending = [];
    const later = (ms, fn, keep) => {
        const p = { fn, keep };
        p.timer = setTimeout(() => {
            pending = pending.filter(x => x !== p);
            fn();
        }, ms * ctx.config.timeScale);
        pending.push(p);
    };
    const t = {
        ticks(seconds, fn) {
            fn(seconds);
            if (ctx.config.autoRun) for (let s = seconds - 1; s >= 1; s--) later((seconds - s) * 1000, fn.bind(null, s), false);
        },
        series(items, gap, fn) {
            items.forEach((item, i) => {
                if (i === 0 || !ctx.config.autoRun) fn(item);
                else later(i * gap, fn.bind(null, item), true);
            });
        },
        done() {
            const left = pending;
            pending = [];
            left.forEach(p => clearTimeout(p.timer));
            left.filter(p => p.keep).forEach(p => p.fn());
        },
        stop() {
            pending.forEach(p => clearTimeout(p.timer));
            pending = [];
        }
    };
    return t;
}

// The seat of a user at one of the tables (Map id -> {seats}): {t, p}, or null.
function seatOf(tables, userId) {
    for (const t of tables.values()) {
        const p = t.seats.find(x => x.userId === userId);
        if (p) return { t, p };
    }
    return null;
}

// A table's one pending step (t.pending): later(t, ms, name, fn) sets it (none without a name), to run after ms
// (x timeScale) when config.autoRun; run(t) runs it now (/__control/step) and answers its name.
function steps(ctx, label) {
    function later(t, ms, name, fn) {
        if (t.pending) clearTimeout(t.pending.timer);
        t.pending = name ? { name, fn } : null;
        if (name && ctx.config.autoRun) t.pending.timer = setTimeout(() => ctx.config.autoRun && run(t), ms * ctx.config.timeScale);
    }

    function run(t) {
        const p = t.pending;
        if (!p) return null;
        clearTimeout(p.timer);
        t.pending = null;
        try { p.fn(); } catch (e) { if (e.status === undefined) console.error(label, p.name, e); }
        return p.name;
    }
    return { later, run };
}

module.exports = { RANKS, SUITS, shuffle, deck, rank, dice, uuid, players, amount, bet, staked, pay, perUser, distribute, timers, seatOf, steps };
