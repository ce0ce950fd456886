// STAND-IN for the poker tables (GamePokerActivity) of the game server that cannot be had: Texas hold'em on
// tables of 5 seats, socket channel POKER/<tableId>. Small blind = the entry amount (50), big blind = twice it;
// buy-in 1000..10000 taken from the balance into the table stack (back to the balance on leave).
// A hand: PREPARING (AppPokerWaiting) -> START (AppPokerFindRoom; each socket gets its own hole cards only)
// -> first-play: blinds and the first turn, PLAY (AppPokerChal, bigBlindSequence > 0) -> PLAY per action
// (previousPlayer.chalType FOLD / CHECK_OK / BET_OK, riseAmount on a raise) -> PLAY with nextRound when the
// betting round is over -> next-round: COMMUNITY_CARD id 3/4/5 (flop/turn/river; id 0 = all five when no more
// betting is possible) -> next-round with the card state: the next betting round ... -> WIN (AppPokerWin: side
// pots by contributions, best five of seven, winners with amount, five cards and hand name; players with rank,
// stack and this hand's win). WAITING (id = tableId) when fewer than two can play; the client then calls bot.
// JOIN / LEAVE / FOLD (a fold out of turn) / EMOJI / MESSAGE as they happen.
// Addresses (all under /server): GET app/poker/room/:id (0 = any table; switchTable=true skips the table the user
// just left), GET app/poker/find-room?joinAmount&tableId (sits down; "notFound" for an unknown table), POST
// app/poker/join/:tableId (JOIN; starts a hand when two can play), POST app/poker/chal/:tableId (PokerChalRequest:
// CHECK, FOLD, BET with chalAmount = chips put in now, at least the call; more is a raise, the stack is all-in),
// GET app/poker/first-play|next-round|prepared|start/:identify/:tableId (every client sends them: each acts only
// once, for the hand's identify and the awaited round), GET app/poker/bot/:tableId (seats a bot), GET
// app/poker/leave, GET app/poker/reconnect (text "AppPokerChal>>{json}" of the turn in play, "ok", or "switch"
// when not seated), GET app/poker/emoji/:tableId/:receiverId?emoji, GET socket/message/:userId?room&message,
// GET app/poker/player/:userId (own seat, poker.example).
// Bots: check when free, call with a pair or better or a small call, bet the big blind with trips or better.
// Timing: one pending step per table (deal after PREPARING, a bot's move, a human's turn timeout = check/fold,
// first-play / next-round / next hand when no client asks). With config.autoRun it runs after its time;
// POST /__control/step/poker {tableId?} runs it now (the way a test steps a hand without waiting).
// config.pokerDeck (test control, cleared by reset): cards dealt first, in order: two to each player by seat, then
// flop, turn, river; the rest of the deck stays shuffled.
'use strict';

const u = require('./_util');

const SEATS = 5, ENTRY = 50, BUY_START = 1000, BUY_END = 10000, BOT_BUY = 5000;
const PREPARE_MS = 4000, BOT_MS = 1500, TURN_MS = 30000, FIRST_PLAY_MS = 8000, NEXT_ROUND_MS = 4000, NEXT_HAND_MS = 15000;
const RANKS = ['2', '3', '4', '5', '6', '7', '8', '9', '10', 'J', 'Q', 'K', 'A'];
const HANDS = [null, 'HIGH_CARD', 'ONE_PAIR', 'TWO_PAIR', 'THREE_OF_A_KIND', 'STRAIGHT', 'FLUSH', 'FULL_HOUSE',
    'FOUR_OF_A_KIND', 'STRAIGHT_FLUSH', 'ROYAL_FLUSH'];
const DEAL = { STATE_2_COLLECT_2_FROM_PLAYER: [3, 3, 'STATE_3_CARD_3'], STATE_3_COLLECT_3_FROM_PLAYER: [4, 4, 'STATE_4_CARD_4'],
    STATE_4_COLLECT_4_FROM_PLAYER: [5, 5, 'STATE_5_CARD_5'], STATE_5_BET: [5, 0, 'STATE_5_CHECK'] };
const STREET = { STATE_3_CARD_3: 1, STATE_4_CARD_4: 2, STATE_5_CARD_5: 3 };

const value = card => RANKS.indexOf(card.slice(1)) + 2;

// Shuffled; cards are taken with pop(), so the given first cards go to the end in reverse.
function deck(first) {
    return u.deck().filter(c => !(first || []).includes(c)).concat([...(first || [])].reverse());
}

const compare = (a, b) => {
    for (let i = 0; i < Math.max(a.length, b.length); i++) if ((a[i] || 0) !== (b[i] || 0)) return (a[i] || 0) - (b[i] || 0);
    return 0;
};

// [category 1..10 (HANDS), tie-break values] of five cards.
function rank5(cards) {
    const v = cards.map(value).sort((a, b) => b - a), flush = cards.every(c => c[0] === cards[0][0]);
    const groups = [...new Set(v)].map(r => [v.filter(x => x === r).length, r]).sort((a, b) => b[0] - a[0] || b[1] - a[1]);
    const keys = groups.map(g => g[1]), shape = groups.map(g => g[0]).join('');
    const high = groups.length < 5 ? 0 : v[0] - v[4] === 4 ? v[0] : v[0] === 14 && v[1] === 5 ? 5 : 0;
    if (high && flush) return [high === 14 ? 10 : 9, high];
    if (shape === '41') return [8, ...keys];
    if (shape === '32') return [7, ...keys];
    if (flush) return [6, ...keys];
    if (high) return [5, high];
    return [{ 311: 4, 221: 3, 2111: 2 }[shape] || 1, ...keys];
}

// The best five of five to seven cards: {rank, cards}.
function best(cards) {
    if (cards.length === 5) return { rank: rank5(cards), cards };
    return cards.map((_, i) => best(cards.filter((c, k) => k !== i))).reduce((a, b) => compare(b.rank, a.rank) > 0 ? b : a);
}

module.exports = function (ctx) {
    const { fail } = ctx;
    let tables, nextTableId, nextRowId, left;
    const watchers = new Map(); // channel -> Map(socket -> user): who gets which hole cards

    function reset() {
        if (tables) tables.forEach(t => clearTimeout(t.pending && t.pending.timer));
        tables = new Map();
        nextTableId = 1;
        nextRowId = 1;
        left = new Map();
        delete ctx.config.pokerDeck;
    }
    reset();

    ctx.onJoin((channel, user, socket) => {
        if (!channel.startsWith('POKER/')) return;
        if (!watchers.has(channel)) watchers.set(channel, new Map());
        watchers.get(channel).set(socket, user);
    });

    const channel = t => 'POKER/' + t.id;
    const publish = (t, type, payload) => ctx.publish(channel(t), type, payload);
    const tableOf = (id, message) => tables.get(Number(id)) || fail(404, message || 'Table not found');
    const seatOf = userId => u.seatOf(tables, userId);
    const humans = t => t.seats.filter(p => !p.bot).length;
    const live = h => h.players.filter(p => !p.folded);
    const pot = h => h.players.reduce((sum, p) => sum + p.total, 0);
    const maxBet = h => Math.max(...h.players.map(p => p.bet));
    const after = (list, p) => list[(list.indexOf(p) + 1) % list.length];

    const { later, run } = u.steps(ctx, 'poker');

    function newTable() {
        const t = { id: nextTableId++, identify: u.uuid(), seats: [], state: 'idle', hand: null, dealer: 0, pending: null, lastPlay: null };
        tables.set(t.id, t);
        return t;
    }

    // A table with a free seat, fullest first (the one the user just left skipped on a switch), else a new one.
    function anyTable(userId, switching) {
        const l = left.get(userId), skip = switching && l && Date.now() - l.at < 30000 ? l.tableId : null;
        const open = [...tables.values()].filter(t => t.seats.length < SEATS && t.id !== skip);
        return open.sort((a, b) => humans(b) - humans(a) || a.id - b.id)[0] || newTable();
    }

    const entry = () => ({ id: 1, entryAmount: ENTRY, buyStart: BUY_START, buyEnd: BUY_END });

    // AppPokerPlayer of a seat.
    function row(t, p, extra) {
        const u = ctx.users.get(p.userId);
        return Object.assign({
            id: p.id, tableId: t.id, tableIdentity: t.identify, card1: null, card2: null, userId: p.userId,
            userAmount: u ? u.balance : 0, name: u ? u.name : 'Player', image: u ? ctx.picture(u) : null,
            amount: p.put, currentAmount: p.stack, nextChalAmount: p.put, bot: p.bot, sequence: p.seq,
            chalType: p.chalType, round: null, nextRoundCall: null, winCount: p.winCount, boardCount: p.boardCount,
            winAmount: p.winAmount, rank: null, joinCode: p.joinCode
        }, extra);
    }

    function findRoom(t, host) {
        return {
            tableId: t.id, identify: t.identify, entryId: 1, entryAmount: ENTRY, socketUrl: host ? 'https://' + host : null,
            players: t.seats.map(p => row(t, p))
        };
    }

    function sit(t, user, stack, bot) {
        if (t.seats.length >= SEATS) fail(400, 'Table is full');
        ctx.balance(user.id, -stack);
        const seq = [1, 2, 3, 4, 5].find(s => !t.seats.some(p => p.seq === s));
        const p = { id: nextRowId++, userId: user.id, seq, stack, bot, joinCode: u.uuid(), winCount: 0, boardCount: 0, winAmount: 0, put: 0, chalType: null };
        t.seats.push(p);
        t.seats.sort((a, b) => a.seq - b.seq);
        return p;
    }

    /* ----- a hand ----- */

    function prepare(t) {
        t.identify = u.uuid();
        if (t.seats.filter(p => p.stack >= 2 * ENTRY).length < 2) {
            t.state = 'waiting';
            later(t);
            return publish(t, 'WAITING', { id: t.id, tableId: t.id, identify: t.identify, dateLong: Date.now() });
        }
        t.state = 'preparing';
        publish(t, 'PREPARING', { id: t.id, tableId: t.id, identify: t.identify, dateLong: Date.now() + PREPARE_MS * ctx.config.timeScale });
        later(t, PREPARE_MS, 'deal', () => deal(t));
    }

    function deal(t) {
        const players = t.seats.filter(p => p.stack >= 2 * ENTRY);
        if (players.length < 2) return prepare(t);
        const cards = deck(ctx.config.pokerDeck);
        t.seats.forEach(p => Object.assign(p, { cards: null, folded: false, allIn: false, bet: 0, total: 0, put: 0, chalType: null }));
        players.forEach(p => { p.cards = [cards.pop(), cards.pop()]; });
        const dealer = players.find(p => p.seq > t.dealer) || players[0];
        t.dealer = dealer.seq;
        t.hand = { identify: t.identify, players, deck: cards, board: [], street: 0, await: null, acted: new Set(), lastRaise: 2 * ENTRY, dealer, current: null };
        t.state = 'dealt';
        t.lastPlay = null;
        const w = watchers.get(channel(t)) || new Map();
        w.forEach((user, socket) => {
            if (!socket.connected) return w.delete(socket);
            socket.emit(channel(t), {
                type: 'START', payload: {
                    ...findRoom(t), players: players.map(p => row(t, p, p.userId === user.id ? { card1: p.cards[0], card2: p.cards[1] } : {}))
                }
            });
        });
        later(t, FIRST_PLAY_MS, 'first-play', () => firstPlay(t, t.hand.identify));
    }

    function pay(h, p, amount) {
        const put = Math.min(amount, p.stack);
        p.stack -= put;
        p.bet += put;
        p.total += put;
        p.put = put;
        if (p.stack === 0) p.allIn = true;
        return put;
    }

    function firstPlay(t, identify) {
        const h = t.hand;
        if (t.state !== 'dealt' || h.identify !== identify) return;
        t.state = 'betting';
        const players = live(h), sb = players.length === 2 && players.includes(h.dealer) ? h.dealer : after(players, h.dealer);
        const bb = after(players, sb);
        pay(h, sb, ENTRY);
        pay(h, bb, 2 * ENTRY);
        turn(t, null, next(h, bb), { bigBlindSequence: bb.seq, smallBlindSequence: sb.seq, bigBlindId: bb.userId, smallBlindId: sb.userId });
    }

    // The next seat after p that still has to act in this betting round, or null.
    function next(h, p) {
        const top = maxBet(h);
        for (let q = after(h.players, p), i = 0; i < h.players.length; q = after(h.players, q), i++)
            if (!q.folded && !q.allIn && (q.bet < top || !h.acted.has(q))) return q;
        return null;
    }

    // PLAY: the previous action and the seat to act, or (cur null) the round awaited in nextRound.
    function turn(t, prev, cur, extra) {
        const h = t.hand, toCall = cur ? maxBet(h) - cur.bet : 0;
        h.current = cur;
        const play = Object.assign({
            tableId: t.id, identify: h.identify, amount: pot(h),
            minAmount: cur ? Math.min(toCall + h.lastRaise, cur.stack) : 0, maxAmount: cur ? cur.stack : 0,
            nextRound: cur ? null : h.await, currentPlayer: cur && row(t, cur, { nextChalAmount: toCall }),
            previousPlayer: prev && row(t, prev), allPlayerList: h.players.map(p => row(t, p)), bet: toCall > 0,
            bigBlindSequence: 0, smallBlindSequence: 0, bigBlindId: null, smallBlindId: null, riseAmount: null
        }, extra);
        t.lastPlay = play;
        publish(t, 'PLAY', play);
        if (!cur) later(t, NEXT_ROUND_MS, 'next-round', () => nextRound(t, h.identify, h.await));
        else if (cur.bot) later(t, BOT_MS, 'bot', () => botMove(t, cur));
        else later(t, TURN_MS, 'timeout', () => h.current === cur && act(t, cur, toCall > 0 ? 'FOLD' : 'CHECK', 0));
    }

    function act(t, p, type, amount) {
        const h = t.hand;
        if (t.state !== 'betting' || !h.current || h.current.userId !== p.userId) fail(400, 'Not your turn');
        const top = maxBet(h), toCall = top - p.bet;
        let rise = null;
        if (type === 'FOLD') Object.assign(p, { folded: true, chalType: 'FOLD', put: 0 });
        else if (type === 'CHECK') {
            if (toCall > 0) fail(400, 'Check not possible, call ' + toCall);
            Object.assign(p, { chalType: 'CHECK_OK', put: 0 });
        } else if (type === 'BET') {
            const put = pay(h, p, Math.max(Number(amount) || 0, toCall));
            if (p.bet > top) {
                rise = p.bet - top;
                h.lastRaise = Math.max(h.lastRaise, rise);
                h.acted = new Set();
            }
            p.chalType = put ? 'BET_OK' : 'CHECK_OK';
        } else fail(400, 'Unknown chal ' + type);
        h.acted.add(p);
        proceed(t, p, rise);
        return p.chalType;
    }

    function proceed(t, prev, rise) {
        const h = t.hand, players = live(h);
        if (players.length === 1) return finish(t);
        const cur = next(h, prev);
        if (cur) return turn(t, prev, cur, { riseAmount: rise });
        h.players.forEach(p => { p.bet = 0; });
        h.acted = new Set();
        h.lastRaise = 2 * ENTRY;
        h.await = h.street === 3 ? 'FINISH' : players.filter(p => !p.allIn).length < 2 ? 'STATE_5_BET'
            : ['STATE_2_COLLECT_2_FROM_PLAYER', 'STATE_3_COLLECT_3_FROM_PLAYER', 'STATE_4_COLLECT_4_FROM_PLAYER'][h.street];
        turn(t, prev, null, { riseAmount: rise });
    }

    function nextRound(t, identify, round) {
        const h = t.hand;
        if (t.state !== 'betting' || h.identify !== identify || !h.await || h.await !== round) return;
        if (DEAL[round]) {
            const [count, id, awaited] = DEAL[round];
            while (h.board.length < count) h.board.push(h.deck.pop());
            h.await = awaited;
            publish(t, 'COMMUNITY_CARD', { id, tableId: t.id, identify: h.identify, cards: h.board.join(','), currentPlayer: null });
            return later(t, NEXT_ROUND_MS, 'next-round', () => nextRound(t, identify, awaited));
        }
        if (STREET[round]) {
            h.street = STREET[round];
            h.await = null;
            const cur = next(h, h.dealer);
            return cur ? turn(t, null, cur) : proceed(t, h.dealer, null);
        }
        finish(t);
    }

    // Showdown (or the last one left): pots by contributions, each to the best hand among those in it.
    function finish(t) {
        const h = t.hand, players = live(h), shown = players.length > 1;
        const hands = new Map(shown ? players.map(p => [p, best([...p.cards, ...h.board])]) : []);
        const won = new Map();
        if (!shown) won.set(players[0], pot(h));
        else {
            const rest = new Map(h.players.map(p => [p, p.total]));
            while ([...rest.values()].some(c => c > 0)) {
                let contenders = players.filter(p => rest.get(p) > 0);
                if (!contenders.length) contenders = players;
                const level = Math.min(...contenders.map(p => rest.get(p) || Infinity));
                let amount = 0;
                rest.forEach((c, p) => {
                    const take = Math.min(c, level);
                    rest.set(p, c - take);
                    amount += take;
                });
                const top = contenders.map(p => hands.get(p).rank).reduce((a, b) => compare(b, a) > 0 ? b : a);
                const winners = contenders.filter(p => compare(hands.get(p).rank, top) === 0);
                winners.forEach((p, i) => won.set(p, (won.get(p) || 0) + Math.floor(amount / winners.length)
                    + (i === 0 ? amount % winners.length : 0)));
            }
        }
        h.players.forEach(p => { p.boardCount++; });
        won.forEach((amount, p) => {
            p.stack += amount;
            p.winCount++;
            p.winAmount += amount;
        });
        t.state = 'finished';
        h.current = null;
        t.lastPlay = null;
        const name = p => HANDS[hands.get(p).rank[0]];
        publish(t, 'WIN', {
            tableId: t.id, identify: h.identify, activePlayer: players.length,
            round: shown ? 'FINISH' : ['STATE_1_CHECK', 'STATE_3_CHECK', 'STATE_4_CHECK', 'STATE_5_CHECK'][h.street],
            players: h.players.map(p => row(t, p, shown && !p.folded
                ? { card1: p.cards[0], card2: p.cards[1], rank: name(p), winAmount: won.get(p) || 0 } : { winAmount: won.get(p) || 0 })),
            winners: [...won].filter(w => w[1] > 0).map(([p, amount]) => {
                const five = shown ? hands.get(p).cards : [];
                return {
                    userId: p.userId, userName: (ctx.users.get(p.userId) || {}).name, sequence: p.seq, amount,
                    card1: five[0] || null, card2: five[1] || null, card3: five[2] || null, card4: five[3] || null,
                    card5: five[4] || null, winType: shown ? name(p) : null
                };
            })
        });
        t.seats.filter(p => p.bot && p.stack < 2 * ENTRY).forEach(p => leave(t, p));
        later(t, NEXT_HAND_MS, 'next-hand', () => prepared(t, h.identify));
    }

    function prepared(t, identify) {
        if (t.state === 'finished' && t.hand.identify === identify) prepare(t);
    }

    // A seat leaves: folds if in the hand (PLAY or FOLD first, so the seat is still drawn), stack back to the
    // balance, LEAVE. Bots go when no person is left.
    function leave(t, p) {
        if (!t.seats.includes(p)) return;
        const h = t.hand;
        if (h && h.players.includes(p) && !p.folded && (t.state === 'dealt' || t.state === 'betting')) {
            Object.assign(p, { folded: true, chalType: 'FOLD', put: 0 });
            if (t.state === 'betting' && h.current === p) proceed(t, p, null);
            else {
                publish(t, 'FOLD', row(t, p));
                if (live(h).length === 1) t.state === 'betting' ? finish(t) : prepare(t);
            }
        }
        t.seats.splice(t.seats.indexOf(p), 1);
        ctx.balance(p.userId, p.stack);
        publish(t, 'LEAVE', row(t, p, { currentAmount: 0 }));
        p.stack = 0;
        if (!p.bot) left.set(p.userId, { tableId: t.id, at: Date.now() });
        if (!humans(t)) t.seats.filter(x => x.bot).forEach(x => leave(t, x));
    }

    function botUser() {
        const busy = new Set([...tables.values()].flatMap(t => t.seats.map(p => p.userId)));
        const free = ctx.users.all().find(u => u.appId.startsWith('bot-pk-') && !busy.has(u.id) && u.balance >= BOT_BUY);
        if (free) return free;
        const n = ctx.users.all().filter(u => u.appId.startsWith('bot-pk-')).length + 1;
        return ctx.users.create({ name: 'Poker Bot ' + n, email: 'bot_user_pk' + n + '@tpc.com', appId: 'bot-pk-' + n });
    }

    // Simple rule: check when free (bet the big blind with three of a kind or better); call with a pair or
    // better or when the call is at most a tenth of the stack; else fold.
    function botMove(t, p) {
        const h = t.hand, toCall = maxBet(h) - p.bet;
        const strength = h.board.length ? best([...p.cards, ...h.board]).rank[0] : value(p.cards[0]) === value(p.cards[1]) ? 2 : 1;
        if (toCall === 0) return act(t, p, strength >= 4 ? 'BET' : 'CHECK', 2 * ENTRY);
        act(t, p, strength >= 2 || toCall * 10 <= p.stack ? 'BET' : 'FOLD', toCall);
    }

    /* ----- addresses ----- */

    ctx.route('GET', '/server/app/poker/room/:id', req => {
        const t = Number(req.params.id) ? tableOf(req.params.id) : anyTable(req.user.id, req.query.switchTable === 'true');
        return {
            tableId: t.id, socketUrl: 'https://' + req.host, tableIdentify: t.identify,
            tableAmount: t.hand && (t.state === 'dealt' || t.state === 'betting') ? pot(t.hand) : 0,
            tableEntry: entry(), players: t.seats.map(p => row(t, p))
        };
    });

    ctx.route('GET', '/server/app/poker/find-room', req => {
        const amount = Number(req.query.joinAmount);
        if (!Number.isInteger(amount) || amount < BUY_START || amount > BUY_END) fail(400, 'Buy-in must be from ' + BUY_START + ' to ' + BUY_END);
        const t = req.query.tableId ? tableOf(req.query.tableId, 'notFound') : anyTable(req.user.id, false);
        const seat = seatOf(req.user.id);
        if (seat && seat.t !== t) leave(seat.t, seat.p);
        if (!seat || seat.t !== t) sit(t, req.user, amount, false);
        return findRoom(t, req.host);
    });

    ctx.route('POST', '/server/app/poker/join/:tableId', req => {
        const t = tableOf(req.params.tableId);
        const p = t.seats.find(x => x.userId === req.user.id) || fail(400, 'Not seated at this table');
        publish(t, 'JOIN', row(t, p));
        if (t.state === 'idle' || t.state === 'waiting') prepare(t);
        return 'joined';
    });

    ctx.route('POST', '/server/app/poker/chal/:tableId', req => {
        const t = tableOf(req.params.tableId), b = req.body && typeof req.body === 'object' ? req.body : {};
        const p = t.seats.find(x => x.userId === req.user.id) || fail(400, 'Not seated at this table');
        return act(t, p, b.chalType, b.chalAmount);
    });

    ctx.route('GET', '/server/app/poker/first-play/:identify/:tableId', req => {
        firstPlay(tableOf(req.params.tableId), req.params.identify);
    });

    ctx.route('GET', '/server/app/poker/next-round/:identify/:tableId', req => {
        nextRound(tableOf(req.params.tableId), req.params.identify, req.query.round);
    });

    ctx.route('GET', /^\/server\/app\/poker\/(prepared|start)\/[^/]+\/[^/]+\/?$/, req => {
        const [identify, tableId] = req.path.split('/').filter(Boolean).slice(4);
        prepared(tableOf(tableId), identify);
    });

    ctx.route('GET', '/server/app/poker/bot/:tableId', req => {
        const t = tableOf(req.params.tableId);
        if (!humans(t) || t.seats.length >= SEATS || t.seats.filter(p => p.stack >= 2 * ENTRY).length >= 2) return;
        const p = sit(t, botUser(), BOT_BUY, true);
        publish(t, 'JOIN', row(t, p));
        if (t.state === 'idle' || t.state === 'waiting') prepare(t);
    });

    ctx.route('GET', '/server/app/poker/leave', req => {
        const seat = seatOf(req.user.id);
        if (seat) leave(seat.t, seat.p);
        return seat ? 'left' : 'not seated';
    });

    ctx.route('GET', '/server/app/poker/reconnect', req => {
        const seat = seatOf(req.user.id);
        if (!seat) return 'switch';
        return seat.t.lastPlay && seat.t.state === 'betting' ? 'AppPokerChal>>' + JSON.stringify(seat.t.lastPlay) : 'ok';
    });

    ctx.route('GET', '/server/app/poker/emoji/:tableId/:receiverId', req => {
        const t = tableOf(req.params.tableId);
        publish(t, 'EMOJI', { emojiId: req.query.emoji || null, senderUserId: req.user.id, receiverUserId: Number(req.params.receiverId) });
    });

    ctx.route('GET', '/server/socket/message/:userId', req => {
        const room = req.query.room || '';
        if (!/^(POKER|TEEN_PATTI)\/\d+$/.test(room)) fail(400, 'Unknown room ' + room);
        ctx.publish(room, 'MESSAGE', {
            senderId: req.user.id, senderImage: ctx.picture(req.user), receiverId: null, receiverImage: null, message: req.query.message || ''
        });
    });

    ctx.route('GET', '/server/app/poker/player/:userId', req => {
        const seat = seatOf(Number(req.params.userId)) || fail(404, 'Not at a table');
        return row(seat.t, seat.p);
    });

    return {
        reset,
        step: body => [...tables.values()].filter(t => !(body && body.tableId) || t.id === Number(body.tableId))
            .filter(t => t.pending).map(t => ({ tableId: t.id, ran: run(t), state: t.state })),
        state: () => ({
            tables: [...tables.values()].map(t => ({
                id: t.id, state: t.state, identify: t.identify, pending: t.pending && t.pending.name,
                seats: t.seats.map(p => ({ userId: p.userId, seq: p.seq, stack: p.stack, bot: p.bot, cards: p.cards, folded: p.folded })),
                hand: t.hand && { identify: t.hand.identify, board: t.hand.board, street: t.hand.street, await: t.hand.await, pot: pot(t.hand),
                    current: t.hand.current && t.hand.current.userId, dealer: t.hand.dealer.seq }
            }))
        })
    };
};
