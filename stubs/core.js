// STAND-IN for the game server that cannot be had: the core addresses (login, user, lobby, protection,
// notifications, chip transfer, friends, invitations), loaded by server.js like a game module.
// Every answer is computed from the state below and the request; see server.js for the module API.
// The lobby's other room lookup, GET /server/app/three-card/room/:id (PlayNowRoomInfo), belongs to the
// Play Now module (stubs/games/), which owns the tables.
'use strict';

const crypto = require('crypto');

module.exports = function (ctx) {
    const { route, fail, users, info, shortInfo } = ctx;
    let s;

    function reset() {
        s = { friends: new Set(), requests: [], transfers: [], nextTransId: 1001, notifications: new Map(), fcm: new Map() };
    }
    reset();

    const pair = (a, b) => [a, b].sort((x, y) => x - y).join('-');
    const areFriends = (a, b) => s.friends.has(pair(a, b));
    const when = t => {
        const d = new Date(t), h = d.getHours() % 12 || 12, two = n => String(n).padStart(2, '0');
        return two(d.getDate()) + ' ' + d.toLocaleString('en', { month: 'short' }) + ', ' + two(h) + ':'
            + two(d.getMinutes()) + ' ' + (d.getHours() < 12 ? 'AM' : 'PM');
    };

    function notify(userId, title, message, type) {
        if (!s.notifications.has(userId)) s.notifications.set(userId, []);
        const list = s.notifications.get(userId);
        list.unshift({ id: list.length + 1, title, message, type: type || null, createdAt: when(Date.now()) });
    }

    function online(userId) {
        const p = ctx.presence.get(userId);
        return p && (p.gameType !== 'LOBBY' || Date.now() - p.at < 30000) ? p : null;
    }

    /* ----- login ----- */

    route('POST', /\/login$/, req => {
        const b = req.body && typeof req.body === 'object' ? req.body : {};
        const version = Number(b.version) || 0;
        if (ctx.config.requiredVersion && version < ctx.config.requiredVersion)
            fail(426, 'Please update version ' + version + ' to ' + ctx.config.requiredVersion,
                { url: ctx.config.upgradeUrl, force: !!ctx.config.forceUpgrade });
        let user;
        if (b.facebookToken) {
            user = users.all().find(u => u.facebookToken === b.facebookToken) || fail(401, 'Login token refused');
            user.facebookAppId = b.facebookAppId || null;
        } else {
            user = (b.deviceId && users.all().find(u => !u.facebookToken && u.deviceId === b.deviceId))
                || Object.assign(users.create(), { deviceId: b.deviceId || null });
        }
        const first = !user.logins;
        user.logins = (user.logins || 0) + 1;
        return {
            access_token: ctx.issueToken(user), expires_in: 86400, token_type: 'bearer',
            refresh_token: crypto.randomBytes(16).toString('hex'), member: info(user),
            vip_expired: user.userType === 'VIP' && user.vipUntil ? Math.max(0, Math.ceil((user.vipUntil - Date.now()) / 86400000)) : null,
            daily_bonus: ctx.config.dailyBonus,
            protection: !!user.password,
            games: ctx.config.games,
            popup_image: ctx.config.popupImage,
            pictures: ['MALE', 'FEMALE'].flatMap(g => [1, 2, 3, 4, 5].map(i =>
                ({ path: 'http://avatars.example:8000/static/image/' + g.toLowerCase() + i + '.png', gender: g }))),
            tutorial: !!ctx.config.tutorialForNewUsers && first
        };
    }, { public: true });

    /* ----- user ----- */

    route('GET', '/api/user/me', req => info(req.user));

    route('GET', '/api/user/find-user', req => info(users.byReference(req.query.user_code)) || null);

    route('GET', '/api/user/profile-image', req => {
        if (!req.query.image) fail(400, 'No image');
        req.user.profilePicture = req.query.image;
        return info(req.user);
    });

    route('GET', '/api/user/daily-bonus', req => {
        const today = new Date().toDateString();
        if (req.user.bonusDay === today) fail(400, 'Daily bonus already collected');
        req.user.bonusDay = today;
        ctx.balance(req.user.id, ctx.config.dailyBonus);
        return info(req.user);
    });

    route('POST', '/api/user/fcm', req => {
        s.fcm.set(req.user.id, req.body);
        return true;
    });

    route('POST', '/api/user/protection', req => {
        const b = req.body || {};
        if (b.type === 'save') {
            if (!b.password || String(b.password).length < 4) fail(400, 'Password at least 4 char');
            req.user.password = String(b.password);
            return { status: 200, message: 'Password saved', data: true };
        }
        if (b.type === 'check')
            return { status: 200, data: req.user.password === null || req.user.password === String(b.password) };
        fail(400, 'Unknown type ' + b.type);
    });

    route('GET', '/api/user/notifications', req => s.notifications.get(req.user.id) || []);

    /* ----- lobby ----- */

    route('GET', '/server/socket/lobby/:id', req => {
        ctx.presence.set(req.user.id, 'LOBBY', null);
        return true;
    });

    route('GET', '/server/user/find-friend-room/:code', req => {
        const friend = users.byReference(req.params.code) || fail(404, 'User not found');
        const p = online(friend.id);
        if (!p || p.gameType === 'LOBBY') fail(404, friend.name + ' is not at a table');
        const prefix = { POKER: 'PK', TEEN_PATTI: 'PN', ANDER_BAHAR_REGULAR: 'ABR' }[p.gameType];
        return prefix && p.gameId !== null ? prefix + p.gameId : p.gameType;
    });

    /* ----- chip transfer ----- */

    function preview(req) {
        const receiver = users.byReference(req.params.ref) || fail(404, 'User not found');
        if (receiver.id === req.user.id) fail(400, 'Own transfer not allowed');
        if (!/^\d+$/.test(req.query.amount || '') || Number(req.query.amount) <= 0) fail(400, 'Please enter valid amount');
        const amount = Number(req.query.amount);
        if (amount > req.user.balance) fail(400, 'Insufficient balance');
        const charge = req.user.userType === 'VIP' ? 0 : Math.floor(amount * ctx.config.transferChargePercent / 100);
        return {
            receiver, amount, charge, view: {
                receiverName: receiver.name, receiverReference: receiver.reference, receiverImage: ctx.picture(receiver),
                transferAmount: amount, serviceCharge: charge, recipientAmount: amount - charge, transId: null,
                senderInfo: info(req.user)
            }
        };
    }

    route('GET', '/api/fund-transfer/send/:ref/preview', req => preview(req).view);

    route('GET', '/api/fund-transfer/send/:ref', req => {
        const p = preview(req);
        ctx.balance(req.user.id, -p.amount);
        ctx.balance(p.receiver.id, p.amount - p.charge);
        const t = { id: s.nextTransId++, senderId: req.user.id, receiverId: p.receiver.id, amount: p.amount, charge: p.charge, at: Date.now() };
        s.transfers.push(t);
        notify(p.receiver.id, 'Chips received', req.user.name + ' (' + req.user.reference + ') sent you ' + (p.amount - p.charge) + ' chips', 'FUND_TRANSFER');
        return { ...p.view, transId: t.id, senderInfo: info(req.user) };
    });

    route('GET', '/api/fund-transfer/list', req => ({
        data: s.transfers.filter(t => t.senderId === req.user.id || t.receiverId === req.user.id).reverse().map(t => {
            const from = users.get(t.senderId), to = users.get(t.receiverId);
            return {
                id: t.id, senderId: from.id, senderName: from.name, senderCode: from.reference, senderImage: ctx.picture(from),
                receiverId: to.id, receiverName: to.name, receiverCode: to.reference, receiverImage: ctx.picture(to),
                amount: t.senderId === req.user.id ? t.amount : t.amount - t.charge, createdAt: when(t.at)
            };
        })
    }));

    /* ----- friends ----- */

    route('GET', '/server/user/friend/all', req => {
        const me = req.user.id;
        const friends = users.all().filter(u => areFriends(me, u.id));
        return {
            friends: friends.map(shortInfo),
            request: s.requests.filter(r => r.to === me).map(r => shortInfo(users.get(r.from))),
            friendPlay: friends.filter(u => online(u.id))
                .map(u => ({ ...shortInfo(u), gameType: online(u.id).gameType, gameId: online(u.id).gameId }))
        };
    });

    // The friends alone (MyFriendList), for the Play Now screen's invite panel.
    route('GET', '/api/friend-list', req => ({ status: 200, data: users.all().filter(u => areFriends(req.user.id, u.id)).map(info) }));

    route('GET', '/api/friend-list/delete/:id', req => {
        if (!s.friends.delete(pair(req.user.id, Number(req.params.id)))) fail(404, 'Not a friend');
        return true;
    });

    route('GET', '/api/friend-list/save/:id', req => {
        const from = Number(req.params.id);
        const r = s.requests.find(x => x.from === from && x.to === req.user.id) || fail(404, 'No such request');
        s.requests.splice(s.requests.indexOf(r), 1);
        if (req.query.type === 'deny') return false;
        s.friends.add(pair(from, req.user.id));
        notify(from, 'Friend request accepted', req.user.name + ' accepted your friend request');
        return true;
    });

    route('POST', '/api/friend-list/request/:id', req => {
        const to = users.get(req.params.id) || fail(404, 'User not found');
        if (to.id === req.user.id) fail(400, 'Own request not allowed');
        if (areFriends(to.id, req.user.id)) fail(400, 'Already friends');
        if (s.requests.some(r => r.from === req.user.id && r.to === to.id)) fail(400, 'Request already sent');
        s.requests.push({ from: req.user.id, to: to.id, at: Date.now() });
        notify(to.id, 'Friend request', req.user.name + ' (' + req.user.reference + ') wants to be your friend');
        ctx.publishUser(to.id, 'FRIEND_REQUEST', info(req.user));
        return 'Friend request sent to ' + to.name;
    });

    /* ----- invitations ----- */

    route('POST', '/server/common/invite/:id', req => {
        const to = users.get(req.params.id) || fail(404, 'User not found');
        const invite = { ...(req.body && typeof req.body === 'object' ? req.body : {}), userInfo: info(req.user) };
        notify(to.id, 'Invitation', req.user.name + ' invites you' + (invite.message ? ': ' + invite.message : ''), 'INVITATION');
        return { sent: ctx.publishUser(to.id, 'INVITATION', invite) };
    });

    /* ----- control ----- */

    route('POST', '/__control/notify', req => {
        const b = req.body || {};
        const u = users.get(b.userId) || fail(404, 'User not found');
        notify(u.id, b.title || '', b.message || '', b.type);
        return s.notifications.get(u.id);
    }, { public: true });

    return {
        reset,
        state: () => ({
            friends: [...s.friends], requests: s.requests, transfers: s.transfers,
            notifications: Object.fromEntries(s.notifications), fcm: Object.fromEntries(s.fcm)
        })
    };
};
