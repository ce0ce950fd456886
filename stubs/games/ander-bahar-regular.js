// STAND-IN for the Andar Bahar Regular tables ("ABR", GameAbrActivity) of the game server that cannot be had.
// Tables of 5 seats, each on socket channel ANDER_BAHAR_REGULAR<roomId>; a table's entry amount has the room's id,
// so the invitation "ABR<entry id>" and the friend's "ABR<gameId>" both lead to the room. The stakes
// (minBet/maxBet) are chosen from the balance of the player who opens the table. All tables play in step:
// STARTING (new deck, joker drawn), JOKER, COUNTING "COUNTING" (1st betting round), COUNTING with the first card
// (Andar) as payload (2nd betting round; a DISTRIBUTE instead when that card already matches), BULK (the other
// cards until one has the joker's rank), WIN (the winning side pays x2). Bets on one side add up to at most maxBet
// a game. JOIN/LEAVE when a player takes or leaves a seat (a seat is left when the player's socket is gone),
// CHAL when a player bets.
// Addresses: GET /server/ander-bahar-regular/connect/:id (0 = any table that has a seat; AppAbrConnect),
// POST /server/ander-bahar-regular/chal, body AppAbrChalRequest (AppAbrChal, userAmount = the new balance).
'use strict';

const u = require('./_util');

const TYPE = 'ANDER_BAHAR_REGULAR';
const LEVELS = [[100, 1000], [1000, 10000], [10000, 100000], [100000, 1000000]];
const SEATS = 5, CHAL_SECONDS = 10, BULK_TIMER = 500, SEAT_GRACE_MS = 30000;

module.exports = function (ctx) {
    const t = u.timers(ctx);
    let rooms, nextRoomId;

    function reset() {
        t.stop();
        rooms = new Map();
        nextRoomId = 1;
    }
    reset();

    const publish = (room, type, payload) => ctx.publish(TYPE + room.id, type, payload);
    const roomOf = userId => [...rooms.values()].find(r => r.players.has(userId));
    const levelFor = balance => Math.max(0, LEVELS.map(l => balance >= l[0] * 50).lastIndexOf(true));

    function newRoom(level) {
        const id = nextRoomId++, [minBet, maxBet] = LEVELS[level], next = LEVELS[level + 1];
        const room = {
            id, level, players: new Map(), history: [], game: { open: false, bets: [], deal: [], dealt: 0 },
            entryAmount: { id, minBet, maxBet, rangeStart: minBet * 50, rangeEnd: next ? next[0] * 50 - 1 : null }
        };
        rooms.set(id, room);
        return room;
    }

    // AppAbrPlayer of a seated user.
    function player(room, userId) {
        const p = room.players.get(userId), user = ctx.users.get(userId);
        return {
            roomId: room.id, userId, image: ctx.picture(user), name: user.name, winBoard: p.winBoard, totalBoard: p.totalBoard,
            chal: null, winAmount: p.winAmount, chalAmount: 0, totalAmount: 0
        };
    }

    function leave(room, userId) {
        const left = player(room, userId);
        room.players.delete(userId);
        publish(room, 'LEAVE', left);
    }

    // A seat is kept while the player's socket is in the room (or for a short while after the connect).
    function cleanup() {
        for (const room of rooms.values())
            for (const p of room.players.values()) {
                const where = ctx.presence.get(p.userId);
                if (where && where.gameType === TYPE && where.gameId === room.id) p.seen = true;
                else if (p.seen || Date.now() - p.since > SEAT_GRACE_MS) leave(room, p.userId);
            }
    }

    // AppAbrDistribute of the n-th card: odd deals (1st, 3rd, ..) are Andar's.
    const distribute = (room, n) => ({
        roomId: room.id, card: room.game.deal[n - 1], joker: room.game.joker, ander: (n - 1) % 2 === 0,
        totalAmount: u.staked(room.game.bets)
    });

    const playing = () => [...rooms.values()].filter(r => r.game.deal.length && !r.game.over);

    const bulkPhase = {
        name: 'BULK', ms: 0, run() {
            t.done();
            cleanup();
            bulkPhase.ms = 1500;
            for (const room of playing()) {
                const g = room.game, rest = g.deal.slice(g.dealt).map((c, i) => distribute(room, g.dealt + i + 1));
                g.open = false;
                if (!rest.length) continue;
                g.dealt = g.deal.length;
                bulkPhase.ms = Math.max(bulkPhase.ms, rest.length * BULK_TIMER + 1500);
                publish(room, 'BULK', { timer: BULK_TIMER, identity: g.identity, joker: g.joker, list: rest });
            }
        }
    };

    const loop = ctx.loop([
        {
            name: 'STARTING', ms: 4000, run() {
                t.done();
                cleanup();
                for (const room of [...rooms.values()]) {
                    if (!room.players.size) {
                        rooms.delete(room.id);
                        continue;
                    }
                    const deck = u.deck(), joker = deck.pop(), deal = [];
                    do deal.push(deck.pop()); while (u.rank(deal[deal.length - 1]) !== u.rank(joker));
                    room.game = { identity: u.uuid(), joker, deal, dealt: 0, shown: false, open: false, bets: [], ander: deal.length % 2 === 1 };
                    publish(room, 'STARTING', {
                        roomId: room.id, chalTime: CHAL_SECONDS, message: 'Game starting',
                        users: [...room.players.keys()].map(id => player(room, id)), history: room.history
                    });
                }
            }
        },
        {
            name: 'JOKER', ms: 1500, run() {
                cleanup();
                for (const room of playing()) {
                    room.game.shown = true;
                    publish(room, 'JOKER', room.game.joker);
                }
            }
        },
        {
            name: 'COUNTING', ms: CHAL_SECONDS * 1000, run() {
                cleanup();
                for (const room of playing()) {
                    room.game.open = true;
                    publish(room, 'COUNTING', 'COUNTING');
                }
            }
        },
        {
            name: 'COUNTING_CARD', ms: CHAL_SECONDS * 1000 + 1000, run() {
                cleanup();
                for (const room of playing()) {
                    const g = room.game;
                    g.dealt = 1;
                    g.open = g.deal.length > 1;
                    publish(room, g.open ? 'COUNTING' : 'DISTRIBUTE', distribute(room, 1));
                }
            }
        },
        bulkPhase,
        {
            name: 'WIN', ms: 6000, run() {
                t.done();
                cleanup();
                for (const room of playing()) {
                    const g = room.game, card = g.deal[g.deal.length - 1];
                    g.open = false;
                    g.paid = u.pay(ctx, g.bets, side => (side === 'ANDER') === g.ander ? 2 : 0);
                    for (const [userId, paid] of Object.entries(g.paid)) {
                        const p = room.players.get(Number(userId));
                        if (!p) continue;
                        p.totalBoard++;
                        if (paid > 0) p.winBoard++;
                        p.winAmount += paid - u.staked(g.bets.filter(b => b.userId === p.userId));
                    }
                    room.history.unshift({ roomId: room.id, identity: g.identity, card, ander: g.ander });
                    room.history.length = Math.min(room.history.length, 10);
                    publish(room, 'WIN', { roomId: room.id, card, joker: g.joker, ander: g.ander, totalAmount: u.staked(g.bets) });
                    g.over = true;
                }
            }
        }
    ]);

    ctx.onJoin((channel, user) => {
        const m = new RegExp('^' + TYPE + '(\\d+)$').exec(channel), room = m && rooms.get(Number(m[1]));
        const p = room && room.players.get(user.id);
        if (p) p.seen = true;
    });

    ctx.route('GET', '/server/ander-bahar-regular/connect/:id', req => {
        const me = req.user, id = Number(req.params.id), current = roomOf(me.id);
        let room;
        if (id) {
            room = rooms.get(id) || ctx.fail(404, 'Table not found');
            if (room !== current && room.players.size >= SEATS) ctx.fail(400, 'Table is full');
        } else {
            const level = levelFor(me.balance);
            room = [...rooms.values()].find(r => r !== current && r.level === level && r.players.size < SEATS) || newRoom(level);
        }
        if (current && current !== room) leave(current, me.id);
        if (room.players.has(me.id)) Object.assign(room.players.get(me.id), { since: Date.now(), seen: false });
        else {
            room.players.set(me.id, { userId: me.id, since: Date.now(), seen: false, winBoard: 0, totalBoard: 0, winAmount: 0 });
            publish(room, 'JOIN', player(room, me.id));
        }
        return {
            roomId: room.id, joker: room.game.shown && !room.game.over ? room.game.joker : null,
            users: [...room.players.keys()].filter(id => id !== me.id).map(id => player(room, id)),
            history: room.history, entryAmount: room.entryAmount
        };
    });

    ctx.route('POST', '/server/ander-bahar-regular/chal', req => {
        const b = req.body && typeof req.body === 'object' ? req.body : {};
        const room = rooms.get(Number(b.tableId)) || ctx.fail(404, 'Table not found');
        if (!room.players.has(req.user.id)) ctx.fail(400, 'You are not at this table');
        if (!['ANDER', 'BAHAR'].includes(b.chalType)) ctx.fail(400, 'Unknown chal ' + b.chalType);
        const stake = u.amount(ctx, b.amount), mine = room.game.bets.filter(x => x.userId === req.user.id);
        if (u.staked(mine.filter(x => x.type === b.chalType)) + stake > room.entryAmount.maxBet)
            ctx.fail(400, 'Max bet on one side is ' + room.entryAmount.maxBet);
        const balance = u.bet(ctx, room.game, req.user, b.chalType, stake, 'Board close');
        publish(room, 'CHAL', { ...player(room, req.user.id), chal: b.chalType, chalAmount: stake, totalAmount: u.staked(mine) + stake });
        return { roomId: room.id, data: null, success: true, userAmount: balance };
    });

    return {
        reset,
        state: () => ({
            phase: loop.phase,
            rooms: [...rooms.values()].map(r => ({ ...r, players: [...r.players.values()] }))
        })
    };
};
