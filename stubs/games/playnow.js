// STAND-IN for the Play Now (Teen Patti, three card) tables (GamePlayNowActivity) of the game server that cannot
// be had: tables of 5 seats, socket channel TEEN_PATTI/<tableId>, boot 100, chaal limit 12800, pot limit 102400,
// stakes straight from the balance. Hands: trail > pure sequence > sequence > colour > pair > high card
// (A-K-Q the top sequence, A-2-3 the next); priority = that class 1..6 (the rating stars).
// A round: start (every client sends it; one with another identity opens PREPARING, CALL_GAME when repeated)
// -> start with the PREPARING identity: boot from each seated player, cards dealt, START (AppTeenPattiPlayer[];
// each socket sees only its own priority, cards as "*,*,*") -> first-play: PLAY (AppThreeCardChalResult) for the
// seat after the dealer -> chal: PLAY with previousPlayer.chal PLAYED / PACK / SIDE_SHOW / KICK_OUT (left).
// Stake rules: a blind player plays stake..2 x stake, a seen one 2 x stake..4 x stake, both capped by the chaal
// limit; the new stake is the blind amount or half the seen one. currentPlayer.show when two are left,
// currentPlayer.sideShow when more are left and this and the previous player have seen their cards.
// SHOW (two left, or the pot limit reached: all hands compared; a tie goes against the one who asked) or one left
// -> WIN (table.name "SHOW" and allUserCard with the cards when hands were compared; pot to the winner; identity =
// the next round's, so the clients' start after the win deals it). Side show: the requester pays a seen chal,
// SIDE_SHOW_REQUEST (previousPlayer = requester, currentPlayer = the previous player in play), the answer ->
// SIDE_SHOW_RESPONSE (accepted: the weaker hand packs, a tie against the requester; cards of both; chalResult =
// the next PLAY). SEEN when a player sees the cards, PACK when one packs out of turn, JOIN, LEAVE, WAITING
// (payload = the table id; the clients then call bot).
// Addresses (under /server): GET app/three-card/room/:id (0 = any table; switchTable=true skips the table just
// left), GET three-card/find-room?isForce&tableId (takes a seat), POST app/three-card/join/:tableId (JOIN),
// POST app/three-card/chal/:tableId (ThreeCardChalRequest CHAL/PACK/SHOW), GET three-card/see-card/:tableId (own
// AppTeenPattiPlayer with the cards "SA,H10,DK"), POST app/three-card/side-show/:tableId, POST
// app/three-card/side-show-response/:tableId {accept, toPlayer (requester), fromPlayer (me)},
// GET app/three-card/start/:identity/:tableId, GET app/three-card/first-play/:identity/:tableId,
// GET app/three-card/bot/:tableId, GET app/three-card/leave.
// Bots (email "bot_user_..." so the screen shows them as seen) play seen: show when two are left after two chals,
// pack a high card after one chal, else the smallest chal; they accept every side show.
// Timing: one pending step per table (start after a JOIN, deal after PREPARING or a WIN, first-play, a bot's move,
// a human's turn timeout = pack, an unanswered side show = denied); with config.autoRun it runs after its time,
// POST /__control/step/playnow {tableId?} runs it now (the way a test steps a round).
'use strict';

const u = require('./_util');

const SEATS = 5, BOOT = 100, CHAL_LIMIT = 12800, POT_LIMIT = 102400;
const START_MS = 5000, PREPARE_MS = 6000, FIRST_PLAY_MS = 6000, AFTER_WIN_MS = 10000, BOT_MS = 1500, TURN_MS = 30000, SIDE_SHOW_MS = 12000;
const RANKS = ['2', '3', '4', '5', '6', '7', '8', '9', '10', 'J', 'Q', 'K', 'A'];
const HANDS = [null, 'HIGH_CARD', 'PAIR', 'COLOR', 'SEQUENCE', 'PURE_SEQUENCE', 'TRAIL'];

const value = card => RANKS.indexOf(card.slice(1)) + 2;

// [class 1..6 (HANDS), tie-break values] of three cards.
function rank3(cards) {
    const v = cards.map(value).sort((a, b) => b - a), colour = cards.every(c => c[0] === cards[0][0]);
    const seq = v[0] - v[1] === 1 && v[1] - v[2] === 1 ? v[0] : v[0] === 14 && v[1] === 3 && v[2] === 2 ? 13.5 : 0;
    if (v[0] === v[2]) return [6, v[0]];
    if (seq) return [colour ? 5 : 4, seq];
    if (colour) return [3, ...v];
    if (v[0] === v[1] || v[1] === v[2]) return [2, v[1], v[0] === v[1] ? v[2] : v[0]];
    return [1, ...v];
}

const compare = (a, b) => {
    for (let i = 0; i < a.length; i++) if (a[i] !== b[i]) return a[i] - b[i];
    return 0;
};

module.exports = function (ctx) {
    const { fail } = ctx;
    let tables, nextTableId, nextRowId, left;
    const watchers = new Map(); // channel -> Map(socket -> user): who gets which priority

    function reset() {
        if (tables) tables.forEach(t => clearTimeout(t.pending && t.pending.timer));
        tables = new Map();
        nextTableId = 1;
        nextRowId = 1;
        left = new Map();
    }
    reset();

    // A socket that joins a table's channel also gets REFRESH with the table's room (as GET app/three-card/room/:id
    // answers): a screen opened with only the table id (an invitation, a friend's Join) has no other. Not a seated
    // player's socket (a reconnect): REFRESH clears the screen's running round.
    ctx.onJoin((channel, user, socket) => {
        if (!channel.startsWith('TEEN_PATTI/')) return;
        if (!watchers.has(channel)) watchers.set(channel, new Map());
        watchers.get(channel).set(socket, user);
        const t = tables.get(Number(channel.slice('TEEN_PATTI/'.length)));
        if (t && !t.seats.some(p => p.userId === user.id))
            socket.emit(channel, { type: 'REFRESH', payload: roomInfo(t, socket.handshake.headers.host) });
    });

    const channel = t => 'TEEN_PATTI/' + t.id;
    const publish = (t, type, payload) => ctx.publish(channel(t), type, payload);
    const tableOf = id => tables.get(Number(id)) || fail(404, 'Table not found');
    const seatOf = userId => u.seatOf(tables, userId);
    const humans = t => t.seats.filter(p => !p.bot).length;
    const active = r => r.players.filter(p => !p.packed);
    const inRound = (t, p) => t.state === 'playing' && t.round.players.includes(p) && !p.packed;
    // The next (or, back = true, the previous) player still in the round.
    const beside = (r, p, back) => {
        const n = r.players.length;
        for (let i = 1; i < n; i++) {
            const q = r.players[(r.players.indexOf(p) + (back ? n - i : i)) % n];
            if (!q.packed) return q;
        }
        return null;
    };

    const { later, run } = u.steps(ctx, 'playnow');

    function newTable() {
        const t = { id: nextTableId++, identity: u.uuid(), seats: [], state: 'idle', round: null, dealer: 0, pending: null };
        t.name = 'Table ' + t.id;
        tables.set(t.id, t);
        return t;
    }

    function anyTable(userId, switching) {
        const l = left.get(userId), skip = switching && l && Date.now() - l.at < 30000 ? l.tableId : null;
        const open = [...tables.values()].filter(t => t.seats.length < SEATS && t.id !== skip);
        return open.sort((a, b) => humans(b) - humans(a) || a.id - b.id)[0] || newTable();
    }

    // AppTeenPattiPlayer of a seat; the cards only when open, the priority only for its own user (mine).
    function row(t, p, open, mine) {
        return {
            id: p.id, card: p.cards ? (open ? p.cards.join(',') : '*,*,*') : null, tableId: t.id, sequence: p.seq,
            chal: p.chal, amount: p.amount, userInfo: ctx.info(ctx.users.get(p.userId)), runningAmount: p.running,
            priority: p.cards && (open || mine) ? rank3(p.cards)[0] : null, identity: t.identity, blind: !p.seen,
            sideShow: false, show: false, winCount: p.winCount, boardCount: p.boardCount, winAmount: p.winAmount,
            mapDateTime: Date.now()
        };
    }

    // AppTeenPattiTable
    function table(t) {
        const r = t.state === 'playing' ? t.round : null;
        return {
            id: t.id, name: t.name, identity: t.identity, userCount: t.seats.length, nextPlayer: r && r.current ? r.current.seq : 0,
            amount: r ? r.pot : 0, amountForEntry: BOOT, amountForNextChal: r ? r.stake : BOOT, mapDateTime: Date.now()
        };
    }

    // AppThreeCardChalResult: the previous action and whose turn it is.
    function result(t, prev, cur) {
        const r = t.round, n = active(r).length;
        const mayShow = cur && n === 2, maySide = cur && n > 2 && cur.seen && beside(r, cur, true).seen;
        return {
            hand: null, identity: t.identity, message: null, table: table(t),
            currentPlayer: cur && { ...row(t, cur), show: !!mayShow, sideShow: !!maySide },
            previousPlayer: prev && row(t, prev), allUserCard: null, mapDateTime: Date.now()
        };
    }

    function sit(t, user, bot) {
        if (t.seats.length >= SEATS) fail(400, 'Table is full');
        if (user.balance < BOOT) fail(400, 'Insufficient balance');
        const seq = [1, 2, 3, 4, 5].find(s => !t.seats.some(p => p.seq === s));
        const p = { id: nextRowId++, userId: user.id, seq, bot, code: u.uuid(), chal: 'WAITING', amount: 0, running: 0, winCount: 0, boardCount: 0, winAmount: 0 };
        t.seats.push(p);
        t.seats.sort((a, b) => a.seq - b.seq);
        return p;
    }

    // JOIN carries the seat's own identity: the clients' start with it opens (or repeats) PREPARING, never deals.
    function joined(t, p) {
        publish(t, 'JOIN', { ...row(t, p), identity: p.code });
        if (t.state === 'idle') later(t, START_MS, 'start', () => start(t, null));
    }

    /* ----- a round ----- */

    function start(t, identity) {
        if (t.state === 'playing') return;
        if (t.seats.length < 2) {
            t.state = 'idle';
            later(t);
            return publish(t, 'WAITING', t.id);
        }
        if (t.state === 'preparing' && identity === t.identity) return deal(t);
        const again = t.state === 'preparing';
        if (!again) t.identity = u.uuid();
        t.state = 'preparing';
        publish(t, again ? 'CALL_GAME' : 'PREPARING', table(t));
        later(t, PREPARE_MS, 'deal', () => deal(t));
    }

    function deal(t) {
        const players = t.seats.filter(p => ctx.users.get(p.userId).balance >= BOOT);
        if (players.length < 2) {
            t.state = 'idle';
            later(t);
            return publish(t, 'WAITING', t.id);
        }
        const cards = u.deck();
        t.seats.forEach(p => Object.assign(p, { cards: null, seen: false, packed: false, chal: 'WAITING', amount: 0, running: 0, chals: 0 }));
        players.forEach(p => {
            ctx.balance(p.userId, -BOOT);
            Object.assign(p, { cards: [cards.pop(), cards.pop(), cards.pop()], seen: p.bot, chal: 'PLAY', amount: BOOT, running: BOOT });
            p.boardCount++;
        });
        const dealer = players.find(p => p.seq > t.dealer) || players[0];
        t.dealer = dealer.seq;
        t.round = { identity: t.identity, players, dealer, stake: BOOT, pot: BOOT * players.length, current: null, started: false, sideShow: null };
        t.state = 'playing';
        const w = watchers.get(channel(t)) || new Map();
        w.forEach((user, socket) => {
            if (!socket.connected) return w.delete(socket);
            socket.emit(channel(t), { type: 'START', payload: players.map(p => row(t, p, false, p.userId === user.id)) });
        });
        later(t, FIRST_PLAY_MS, 'first-play', () => firstPlay(t, t.round.identity));
    }

    function firstPlay(t, identity) {
        const r = t.round;
        if (t.state !== 'playing' || r.identity !== identity || r.started) return;
        r.started = true;
        turn(t, null, beside(r, r.dealer));
    }

    // PLAY (or, silent, only the result for a SIDE_SHOW_RESPONSE) and the pending move of the player to act.
    function turn(t, prev, cur, silent) {
        const r = t.round;
        r.current = cur;
        const res = result(t, prev, cur);
        if (!silent) publish(t, 'PLAY', res);
        if (cur.bot) later(t, BOT_MS, 'bot', () => botMove(t, cur));
        else later(t, TURN_MS, 'timeout', () => r.current === cur && pack(t, cur, 'PACK'));
        return res;
    }

    // After prev's action: the win when one is left, else the next player's turn.
    function next(t, prev, silent) {
        const r = t.round, players = active(r);
        if (players.length === 1) return win(t, players[0], prev, false);
        return turn(t, prev, beside(r, prev), silent);
    }

    function limits(r, p) {
        const min = Math.min(p.seen ? 2 * r.stake : r.stake, CHAL_LIMIT);
        return [min, Math.min(2 * min, CHAL_LIMIT)];
    }

    function put(r, p, amount) {
        ctx.balance(p.userId, -amount);
        p.amount = amount;
        p.running += amount;
        p.chals++;
        r.pot += amount;
        r.stake = Math.max(r.stake, Math.min(CHAL_LIMIT, p.seen ? Math.floor(amount / 2) : amount));
    }

    function chal(t, p, type, amount) {
        const r = t.round;
        if (!inRound(t, p) || !r.started) fail(400, 'You are not playing this round');
        if (type === 'PACK') return pack(t, p, 'PACK');
        if (r.current !== p) fail(400, 'Not your turn');
        if (r.sideShow) fail(400, 'Side show is waiting for an answer');
        if (type !== 'CHAL' && type !== 'SHOW') fail(400, 'Unknown chal ' + type);
        if (type === 'SHOW' && active(r).length !== 2) fail(400, 'Show is possible with two players only');
        const [min, max] = limits(r, p);
        if (!(amount >= min && amount <= max)) fail(400, 'Chal amount must be from ' + min + ' to ' + max);
        put(r, p, amount);
        p.chal = type === 'SHOW' ? 'SHOW' : 'PLAYED';
        if (type === 'SHOW' || r.pot >= POT_LIMIT) return show(t, p);
        return next(t, p);
    }

    function pack(t, p, chalType) {
        const r = t.round;
        Object.assign(p, { packed: true, chal: chalType, amount: 0 });
        const ss = r.sideShow;
        if (ss && (ss.from === p || ss.to === p)) {
            r.sideShow = null;
            return next(t, ss.from);
        }
        if (r.current === p) return next(t, p);
        publish(t, 'PACK', row(t, p));
        if (active(r).length === 1) return win(t, active(r)[0], p, false);
    }

    // All hands still in compared; a tie goes against the player who asked (asker).
    function show(t, asker) {
        const ranked = active(t.round).sort((a, b) => compare(rank3(b.cards), rank3(a.cards)) || (a === asker) - (b === asker));
        return win(t, ranked[0], ranked[0] === asker ? ranked[1] : asker, true);
    }

    function win(t, winner, prev, shown) {
        const r = t.round, shownPlayers = active(r);
        ctx.balance(winner.userId, r.pot);
        winner.winCount++;
        winner.winAmount += r.pot;
        const pot = r.pot, tableNow = table(t);
        t.identity = u.uuid();
        t.state = 'preparing';
        r.current = null;
        const res = {
            hand: shown ? HANDS[rank3(winner.cards)[0]] : null, identity: t.identity,
            message: ctx.users.get(winner.userId).name + ' won ' + pot,
            table: { ...tableNow, name: shown ? 'SHOW' : t.name, amount: pot, identity: t.identity },
            currentPlayer: row(t, winner, shown), previousPlayer: prev && prev !== winner ? row(t, prev, shown && !prev.packed) : null,
            allUserCard: shown ? shownPlayers.map(p => row(t, p, true)) : null, mapDateTime: Date.now()
        };
        publish(t, 'WIN', res);
        later(t, AFTER_WIN_MS, 'deal', () => deal(t));
        return res;
    }

    function sideShow(t, p) {
        const r = t.round;
        if (!inRound(t, p) || r.current !== p || r.sideShow) fail(400, 'Not your turn');
        const to = beside(r, p, true);
        if (active(r).length < 3 || !p.seen || !to.seen) fail(400, 'Side show is not possible now');
        put(r, p, limits(r, p)[0]);
        p.chal = 'SIDE_SHOW';
        r.sideShow = { from: p, to };
        publish(t, 'SIDE_SHOW_REQUEST', result(t, p, to));
        later(t, to.bot ? BOT_MS : SIDE_SHOW_MS, 'side-show', () => answer(t, to, to.bot));
    }

    // The answer of the asked player: accepted, the weaker hand packs (a tie against the requester). Either way
    // the turn passes to the player after the requester.
    function answer(t, to, accept) {
        const r = t.round, ss = r && r.sideShow;
        if (t.state !== 'playing' || !ss || ss.to !== to) fail(400, 'No side show to answer');
        r.sideShow = null;
        let prev = ss.from;
        if (accept) {
            prev = compare(rank3(ss.from.cards), rank3(to.cards)) > 0 ? to : ss.from;
            Object.assign(prev, { packed: true, chal: 'PACK', amount: 0 });
        }
        const toPlayer = row(t, ss.from, accept), fromPlayer = row(t, to, accept);
        const chalResult = turn(t, prev, beside(r, ss.from), true);
        publish(t, 'SIDE_SHOW_RESPONSE', { accept: !!accept, toPlayer, fromPlayer, chalResult, mapDateTime: Date.now() });
        return chalResult;
    }

    // A seat leaves: a player in the round packs (KICK_OUT when it was the turn), then LEAVE; bots go when no
    // person is left.
    function leave(t, p) {
        if (!t.seats.includes(p)) return;
        if (inRound(t, p)) pack(t, p, t.round.current === p ? 'KICK_OUT' : 'PACK');
        t.seats.splice(t.seats.indexOf(p), 1);
        publish(t, 'LEAVE', row(t, p));
        if (!p.bot) left.set(p.userId, { tableId: t.id, at: Date.now() });
        if (!humans(t)) t.seats.filter(x => x.bot).forEach(x => leave(t, x));
    }

    function botUser() {
        const busy = new Set([...tables.values()].flatMap(t => t.seats.map(p => p.userId)));
        const free = ctx.users.all().find(u => u.appId.startsWith('bot-pn-') && !busy.has(u.id) && u.balance >= 50 * BOOT);
        if (free) return free;
        const n = ctx.users.all().filter(u => u.appId.startsWith('bot-pn-')).length + 1;
        return ctx.users.create({ name: 'Patti Bot ' + n, email: 'bot_user_pn' + n + '@tpc.com', appId: 'bot-pn-' + n });
    }

    function botMove(t, p) {
        const r = t.round, min = limits(r, p)[0];
        if (active(r).length === 2 && p.chals >= 2) return chal(t, p, 'SHOW', min);
        if (rank3(p.cards)[0] === 1 && p.chals >= 1) return pack(t, p, 'PACK');
        chal(t, p, 'CHAL', min);
    }

    /* ----- addresses ----- */

    function roomInfo(t, host) {
        return {
            tableId: t.id, socketUrl: 'https://' + host, tableIdentify: t.identity, tableAmount: t.state === 'playing' ? t.round.pot : 0,
            tableEntry: { id: 1, blind: 4, chalLimit: CHAL_LIMIT, potLimit: POT_LIMIT, entryAmount: BOOT },
            players: t.seats.map(p => row(t, p))
        };
    }

    ctx.route('GET', '/server/app/three-card/room/:id', req =>
        roomInfo(Number(req.params.id) ? tableOf(req.params.id) : anyTable(req.user.id, req.query.switchTable === 'true'), req.host));

    ctx.route('GET', '/server/three-card/find-room', req => {
        const t = req.query.tableId ? tableOf(req.query.tableId) : anyTable(req.user.id, false), seat = seatOf(req.user.id);
        if (seat && seat.t !== t) leave(seat.t, seat.p);
        if (!seat || seat.t !== t) sit(t, req.user, false);
        return {
            tableId: t.id, entryId: 1, identity: t.identity, socketUrl: 'https://' + req.host, tableEntryAmount: BOOT,
            players: t.seats.map(p => row(t, p)), mapDateTime: Date.now()
        };
    });

    const mine = req => {
        const t = tableOf(req.params.tableId);
        return { t, p: t.seats.find(x => x.userId === req.user.id) || fail(400, 'Not seated at this table') };
    };

    ctx.route('POST', '/server/app/three-card/join/:tableId', req => {
        const { t, p } = mine(req);
        joined(t, p);
        return 'joined';
    });

    ctx.route('POST', '/server/app/three-card/chal/:tableId', req => {
        const { t, p } = mine(req), b = req.body && typeof req.body === 'object' ? req.body : {};
        return chal(t, p, b.chalType, Number(b.amount));
    });

    ctx.route('GET', '/server/three-card/see-card/:tableId', req => {
        const { t, p } = mine(req);
        if (!inRound(t, p)) fail(400, 'No cards this round');
        p.seen = true;
        publish(t, 'SEEN', row(t, p));
        return row(t, p, true);
    });

    ctx.route('POST', '/server/app/three-card/side-show/:tableId', req => {
        const { t, p } = mine(req);
        sideShow(t, p);
    });

    ctx.route('POST', '/server/app/three-card/side-show-response/:tableId', req => {
        const { t, p } = mine(req), b = req.body && typeof req.body === 'object' ? req.body : {};
        return answer(t, p, b.accept === true);
    });

    ctx.route('GET', '/server/app/three-card/start/:identity/:tableId', req => {
        start(tableOf(req.params.tableId), req.params.identity);
    });

    ctx.route('GET', '/server/app/three-card/first-play/:identity/:tableId', req => {
        firstPlay(tableOf(req.params.tableId), req.params.identity);
    });

    ctx.route('GET', '/server/app/three-card/bot/:tableId', req => {
        const t = tableOf(req.params.tableId);
        if (!humans(t) || t.seats.length >= 2 || t.state === 'playing') return;
        joined(t, sit(t, botUser(), true));
    });

    ctx.route('GET', '/server/app/three-card/leave', req => {
        const seat = seatOf(req.user.id);
        if (seat) leave(seat.t, seat.p);
    });

    return {
        reset,
        step: body => [...tables.values()].filter(t => !(body && body.tableId) || t.id === Number(body.tableId))
            .filter(t => t.pending).map(t => ({ tableId: t.id, ran: run(t), state: t.state })),
        state: () => ({
            tables: [...tables.values()].map(t => ({
                id: t.id, state: t.state, identity: t.identity, pending: t.pending && t.pending.name,
                seats: t.seats.map(p => ({ userId: p.userId, seq: p.seq, bot: p.bot, cards: p.cards, seen: p.seen, packed: p.packed, chal: p.chal })),
                round: t.round && { identity: t.round.identity, pot: t.round.pot, stake: t.round.stake, started: t.round.started,
                    current: t.round.current && t.round.current.userId, sideShow: !!t.round.sideShow }
            }))
        })
    };
};
