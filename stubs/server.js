// STAND-IN for the game server that cannot be had. Not the real server: a small Node.js program that
// answers the app's own requests from state kept in memory, so the app's code can run its jobs here.
//
// Start:        node stubs/server.js               (prints "stand-in ready on 127.0.0.1:<port>")
// Certificates: node stubs/server.js --certs-only  (only writes target/stub/{cert.pem,key.pem,truststore.p12})
//
// NETWORK. One local port (127.0.0.1:18443, env STUB_PORT) is all of it:
//  - "CONNECT host:443" (the JVM's https proxy) is answered "HTTP/1.1 200 Connection Established" and the
//    tunnel is served with TLS here, with a self-signed certificate for the https hosts that the code names
//    (app.example, api.example, games-host.example, gameserver.example, poker.example and any other
//    https://host found under src/main/java). Made with openssl/keytool into target/stub/ when missing or
//    when the host list changed; trust store password "changeit".
//  - plain proxy requests with an absolute URI (the JVM's http proxy, e.g. http://avatars.example:8000/...)
//    are answered too: every path on avatars.example is a small PNG (a disc whose colour comes from the path).
//  - plain requests with a path only are the control API (/__control/..., below).
//  The decrypted and the plain requests all reach one request handler and one socket.io server.
//  JVM settings that send the app here:
//    -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=18443 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18443
//    -Djavax.net.ssl.trustStore=target/stub/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
//    -Djavax.net.ssl.trustStoreType=PKCS12
//  (The JDK's default http.nonProxyHosts, localhost|127.*|[::1]|0.0.0.0|[::0], matches none of the app's
//  hosts, so every app request goes through the proxy, and a test's own calls to http://127.0.0.1:18443/__control
//  go straight to the port.)
//
// REST. Paths are matched without regard to the host (the five hosts share one path space). Answers are
// JSON for the class the caller reads, or plain text where the caller reads String. An error is an HTTP
// status >= 400 with a BaseResponse body {"status":..,"message":..,"data":..}; the app shows the message.
// AUTH: every address except the login and the control API needs the access token that the login answered
// (AccessToken.access_token) in the header "Authorization: Bearer <token>" (HttpTpcClient sends it so); a missing
// or unknown token answers 401.
// LOGIN (SplashActivityPresenter): POST https://app.example/api/user/login (any path ending in "/login"), body
// UserLoginPayload JSON {facebookToken, facebookAppId, message, deviceId, countryCode, version}.
//   facebookToken null = guest: the guest user of that deviceId (created on its first login; no deviceId = a new
//   guest each time). facebookToken set: the user that POST /__control/user created with that facebookToken;
//   any other token is refused: 401 {"message":"Login token refused"}; the facebookAppId sent is kept on that user.
//   version below config.requiredVersion (0 = no gate): 426 {"message":"Please update version ..",
//   "data":{"url":config.upgradeUrl,"force":config.forceUpgrade}} (the message contains "update version").
//   Otherwise 200: AccessToken {"access_token","expires_in","token_type":"bearer","refresh_token",
//   "member":AppUserInfo} and beside it "vip_expired" (days left of a VIP user, else null), "daily_bonus"
//   (config.dailyBonus), "protection" (the user has a lobby password), "games" (config.games, AllGame
//   {active,hold} of lobby codes), "popup_image" (config.popupImage), "pictures" (AllPictures[] {path,gender},
//   5 MALE + 5 FEMALE on avatars.example) and "tutorial" (true on a user's first login while
//   config.tutorialForNewUsers is on).
// The core addresses (user, lobby, protection, notifications, transfer, friends, invite) are in core.js.
//
// SOCKET.IO (socket.io 2.5.0 = Engine.IO 3, for the app's nkzawa 0.6 client), answered on every host and on
// every namespace (the socket URL's path is a namespace to that client). On each connection:
//  - the query token=<access token>&number=<user id>&game=<GameType> names the user; an unknown token gets
//    event "ERROR" and is disconnected;
//  - the server emits "CONNECTED" {"type":"CONNECTED","payload":{"id":<user id>}};
//  - every event the client emits is a join: its event name is the channel (GameType name, "TEEN_PATTI/<id>",
//    "POKER/<id>", "ANDER_BAHAR_REGULAR<id>", ...), its argument is ignored. The join also records where the
//    user is (presence: gameType + gameId), which the friend lists and the friend-room lookup read.
//  - publish(channel, type, payload) emits event <channel> with {"type":type,"payload":payload} to every socket
//    joined to that channel; publishUser(userId, type, payload) emits event "USER" with the same shape to all
//    of that user's sockets (types of UserAllEvent: INVITATION, FRIEND_REQUEST, LEVEL_UP_INFO, ...).
//    The clients parse args[0].toString() with Jackson into SocketResponse{type,payload} and convert payload to
//    the class of that type. (LEVEL_UP_INFO: most screens read payload.toString() as JSON, so send that
//    payload as a JSON string.)
//
// GAME MODULES. Every file stubs/games/<name>.js is loaded at start (after core.js; a name starting with "_" is a
// shared helper that the modules require, not loaded). It exports
//   module.exports = function (ctx) { ...; return { reset() {}, step(body) {}, state() {} }; }  // all optional
// ctx gives:
//   ctx.name                               the module's name (file name without .js)
//   ctx.config                             the live config object (see /__control/config)
//   ctx.route(method, pattern, fn, opts)   pattern "/server/dnt/chal" or "/server/abr/connect/:id" (or a RegExp);
//                                          fn(req) gets {method, path, host, params, query, body, headers, user}
//                                          (body parsed from JSON when it is JSON; user = the caller, required
//                                          unless opts.public). Return an object/array/number/null (sent as
//                                          JSON), a string (sent as text/plain), or undefined (empty 200).
//                                          The first registered route that matches answers.
//   ctx.fail(status, message, data)        throws; the answer is that status with a BaseResponse body
//   ctx.users.get(id) / byToken(t) / byReference(code) / all() / create(fields)   the user records
//   ctx.info(user) -> AppUserInfo JSON,  ctx.shortInfo(user) -> UserShortInfo JSON,  ctx.picture(user) -> URL
//   ctx.balance(userId, delta)             adds delta (negative = bet) and returns the new balance;
//                                          fails 400 "Insufficient balance" when it would go below 0
//   ctx.publish(channel, type, payload), ctx.publishUser(userId, type, payload)   (see SOCKET.IO)
//   ctx.onJoin(fn(channel, user, socket))  called when a socket joins a channel (e.g. to send table state)
//   ctx.presence.set(userId, gameType, gameId) / get(userId) / clear(userId)
//   ctx.loop(phases)                       a round timer: phases [{name, ms, run()}] run one after the other
//                                          and wrap around; each phase lasts ms * config.timeScale, then the
//                                          next one runs. Returns {step(), reset(), phase}. With config.autoRun
//                                          false nothing runs by itself; POST /__control/step/<name> runs the
//                                          next phase at once (or calls the module's own step(body) if given).
//   reset() is called by /__control/reset (all) and /__control/reset/<name>; loops restart from the top.
//
// CONTROL API (plain HTTP on the same port, JSON in and out):
//   POST /__control/reset            all state back to the start (users, tokens, config, every game); open
//                                    sockets are disconnected (their tokens are gone)
//   POST /__control/reset/<game>     one game's reset()
//   GET  /__control/state            users (with tokens), presence, channels (sockets joined, per channel), config,
//                                    and each module's state()
//   GET|POST /__control/config       read / merge config: requiredVersion, forceUpgrade, upgradeUrl,
//                                    tutorialForNewUsers, startBalance, dailyBonus, transferChargePercent,
//                                    popupImage, games {active:[codes], hold:[codes]}, autoRun, timeScale,
//                                    cutOff {"<path>": n}: the next n requests to that path get no answer, the
//                                    connection is cut (the client reads "unexpected end of stream")
//   POST /__control/user             {id?, name, balance, userType, reference, facebookToken, password, level,
//                                    vipDays} creates a user (or changes user <id>, also its email: null for an
//                                    account that gives none); answers {user, token}
//   POST /__control/step/<game>      next phase of that game now; answers the module's step result
//   POST /__control/publish          {channel, type, payload} or {userId, type, payload}; answers {sent: n}
//   POST /__control/notify           {userId, title, message} adds a notification (core.js)
//   POST /__control/drop             {userId} cuts that user's socket connections without a goodbye (as a lost
//                                    network does), so the clients see "disconnect" and reconnect by themselves
'use strict';

const fs = require('fs');
const path = require('path');
const net = require('net');
const tls = require('tls');
const http = require('http');
const zlib = require('zlib');
const crypto = require('crypto');
const { execFileSync } = require('child_process');

const ROOT = path.resolve(__dirname, '..');
const CERT_DIR = path.join(ROOT, 'target', 'stub');
const PORT = Number(process.env.STUB_PORT || 18443);
const HOSTS = ['app.example', 'api.example', 'games-host.example', 'gameserver.example', 'poker.example'];
const GAME_TYPES = ['NONE', 'LOBBY', 'POKER', 'SIC_BO', 'ZERO_9', 'LUCKY_7', 'ROULETTE', 'BEST_OF_5', 'TEEN_PATTI',
    'CRICKET_WAR', 'SIXTEEN_CARD', 'ANDER_BAHAR', 'SEVEN_UP_DOWN', 'ANDER_BAHAR_MAX', 'DRAGON_AND_TIGER',
    'ANDER_BAHAR_REGULAR'];
const DEFAULT_CONFIG = {
    requiredVersion: 0, forceUpgrade: true, upgradeUrl: 'https://app.example/download',
    tutorialForNewUsers: false, startBalance: 100000, dailyBonus: 5000, transferChargePercent: 10, popupImage: null,
    games: { active: ['PN', 'AB', 'ABM', 'SB', 'PK', 'ABR', 'Z29', 'LU7', '7UD', 'DNT', 'CK'], hold: [] },
    autoRun: true, timeScale: 1, cutOff: {}
};
const DEFAULT_PICTURE = 'http://avatars.example:8000/static/image/profile.png';

/* ---------- certificates ---------- */

function codeHosts() {
    const found = new Set(HOSTS);
    const walk = dir => {
        if (!fs.existsSync(dir)) return;
        for (const e of fs.readdirSync(dir, { withFileTypes: true })) {
            const p = path.join(dir, e.name);
            if (e.isDirectory()) walk(p);
            else if (p.endsWith('.java'))
                for (const m of fs.readFileSync(p, 'utf8').matchAll(/https:\/\/([a-z0-9.-]+)/gi)) found.add(m[1].toLowerCase());
        }
    };
    walk(path.join(ROOT, 'src', 'main', 'java'));
    return [...found].sort();
}

function ensureCerts() {
    const hosts = codeHosts();
    const cert = path.join(CERT_DIR, 'cert.pem'), key = path.join(CERT_DIR, 'key.pem');
    const store = path.join(CERT_DIR, 'truststore.p12'), list = path.join(CERT_DIR, 'hosts.txt');
    const current = fs.existsSync(list) && fs.readFileSync(list, 'utf8') === hosts.join('\n')
        && [cert, key, store].every(f => fs.existsSync(f));
    if (!current) {
        fs.mkdirSync(CERT_DIR, { recursive: true });
        [cert, key, store].forEach(f => fs.rmSync(f, { force: true }));
        execFileSync('openssl', ['req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '3650',
            '-subj', '/CN=stand-in game server', '-addext', 'subjectAltName=' + hosts.map(h => 'DNS:' + h).join(','),
            '-keyout', key, '-out', cert], { stdio: 'ignore' });
        execFileSync('keytool', ['-importcert', '-noprompt', '-alias', 'stand-in', '-file', cert, '-keystore', store,
            '-storetype', 'PKCS12', '-storepass', 'changeit'], { stdio: 'ignore' });
        fs.writeFileSync(list, hosts.join('\n'));
    }
    return { key: fs.readFileSync(key), cert: fs.readFileSync(cert) };
}

// The running server follows the files: when they were removed (mvn clean) or made anew (--certs-only), the
// next tunnel uses the current pair, so it always matches the trust store the tests read.
let tlsLoaded = {};

function secureContext() {
    const cert = path.join(CERT_DIR, 'cert.pem');
    if (!fs.existsSync(cert)) ensureCerts();
    const mtime = fs.statSync(cert).mtimeMs;
    if (tlsLoaded.mtime !== mtime) tlsLoaded = { mtime, context: tls.createSecureContext(ensureCerts()) };
    return tlsLoaded.context;
}

/* ---------- state ---------- */

const config = structuredClone(DEFAULT_CONFIG);
let store;

function resetStore() {
    store = { nextId: 7, users: new Map(), tokens: new Map(), presence: new Map() };
}

const users = {
    get: id => store.users.get(Number(id)),
    byToken: token => store.users.get(store.tokens.get(token)),
    byReference: code => [...store.users.values()].find(u => u.reference === String(code || '').toUpperCase()),
    all: () => [...store.users.values()],
    create(f = {}) {
        const id = store.nextId++;
        const u = {
            id, name: f.name || 'Guest ' + id, email: f.email || 'user_' + id + '@tpc.com', appId: f.appId || 'user-' + id,
            userType: f.userType || 'GUEST', customer: false, level: f.level !== undefined ? f.level : 1,
            reference: f.reference ? String(f.reference).toUpperCase() : newReference(), gold: 0,
            balance: f.balance !== undefined ? Number(f.balance) : config.startBalance,
            profilePicture: f.profilePicture || null, facebookToken: f.facebookToken || null,
            password: f.password || null
        };
        store.users.set(id, u);
        return u;
    }
};

function newReference() {
    const abc = 'ABCDEFGHJKLMNPQRSTUVWXYZ23456789';
    let r;
    do r = Array.from(crypto.randomBytes(6), b => abc[b % abc.length]).join('');
    while (users.byReference(r));
    return r;
}

function issueToken(user) {
    const token = crypto.randomBytes(16).toString('hex');
    store.tokens.set(token, user.id);
    return token;
}

const info = u => u && {
    id: u.id, level: u.level, name: u.name, email: u.email, appId: u.appId, userType: u.userType,
    customer: u.customer, reference: u.reference, gold: u.gold, balance: u.balance, profilePicture: u.profilePicture
};
const picture = u => u.profilePicture || DEFAULT_PICTURE;
const shortInfo = u => u && {
    id: u.id, name: u.name, reference: u.reference, userType: u.userType, profilePicture: picture(u), balance: u.balance
};

function balance(userId, delta) {
    const u = users.get(userId);
    if (!u) fail(404, 'User not found');
    if (u.balance + Number(delta) < 0) fail(400, 'Insufficient balance');
    u.balance += Number(delta);
    return u.balance;
}

const presence = {
    set: (userId, gameType, gameId) => store.presence.set(Number(userId),
        { gameType, gameId: gameId === undefined || gameId === null ? null : Number(gameId), at: Date.now() }),
    get: userId => store.presence.get(Number(userId)),
    clear: userId => store.presence.delete(Number(userId))
};

/* ---------- router ---------- */

class HttpError extends Error {
    constructor(status, message, data) { super(message); this.status = status; this.data = data; }
}

function fail(status, message, data) { throw new HttpError(status, message, data); }

const routes = [];

function route(method, pattern, fn, opts = {}) {
    const keys = [];
    const re = pattern instanceof RegExp ? pattern : new RegExp('^' + pattern
        .replace(/[.+?^${}()|[\]\\]/g, '\\$&')
        .replace(/\/:(\w+)/g, (_, k) => { keys.push(k); return '/([^/]+)'; }) + '/?$');
    routes.push({ method, re, keys, fn, public: !!opts.public });
}

function tokenOf(req) {
    return (req.headers.authorization || '').split(' ').pop();
}

function send(res, status, body) {
    const text = typeof body === 'string' ? body : body === undefined ? '' : JSON.stringify(body);
    res.writeHead(status, {
        'Content-Type': typeof body === 'string' ? 'text/plain; charset=utf-8' : 'application/json',
        'Content-Length': Buffer.byteLength(text)
    });
    res.end(text);
}

function handle(req, res) {
    const chunks = [];
    req.on('data', c => chunks.push(c));
    req.on('end', () => {
        try {
            let target = req.url, host = req.headers.host || '';
            if (/^https?:\/\//i.test(target)) {
                const abs = new URL(target);
                host = abs.host;
                target = abs.pathname + abs.search;
            }
            const url = new URL(target, 'http://x');
            const raw = Buffer.concat(chunks).toString('utf8');
            let body = raw;
            try { body = raw ? JSON.parse(raw) : null; } catch (e) { /* not JSON: keep the text */ }
            if (process.env.STUB_LOG) console.log(req.method, host, url.pathname + url.search, raw.slice(0, 200));
            if (host.split(':')[0] === 'avatars.example') return avatar(res, url.pathname);
            if (config.cutOff[url.pathname] > 0) {
                config.cutOff[url.pathname]--;
                return req.socket.destroy();
            }
            const r = routes.find(x => x.method === req.method && x.re.test(url.pathname))
                || fail(404, 'No such address: ' + req.method + ' ' + url.pathname);
            const m = r.re.exec(url.pathname), params = {};
            r.keys.forEach((k, i) => { params[k] = decodeURIComponent(m[i + 1]); });
            const user = users.byToken(tokenOf(req));
            if (!r.public && !user) fail(401, 'Unauthorized');
            send(res, 200, r.fn({
                method: req.method, path: url.pathname, host, params, query: Object.fromEntries(url.searchParams),
                body, headers: req.headers, user
            }));
        } catch (e) {
            if (!(e instanceof HttpError)) console.error(e);
            const status = e instanceof HttpError ? e.status : 500;
            send(res, status, { status, message: e.message, data: e.data === undefined ? null : e.data });
        }
    });
}

/* ---------- avatar pictures ---------- */

const CRC = Array.from({ length: 256 }, (_, n) => {
    for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1;
    return n >>> 0;
});
const crc32 = buf => (buf.reduce((c, b) => CRC[(c ^ b) & 0xff] ^ (c >>> 8), 0xffffffff) ^ 0xffffffff) >>> 0;

function png(size, [r, g, b]) {
    const rows = Buffer.alloc((size * 4 + 1) * size);
    for (let y = 0; y < size; y++)
        for (let x = 0; x < size; x++) {
            const inside = (x - size / 2 + 0.5) ** 2 + (y - size / 2 + 0.5) ** 2 <= (size / 2 - 1) ** 2;
            rows.set(inside ? [r, g, b, 255] : [0, 0, 0, 0], y * (size * 4 + 1) + 1 + x * 4);
        }
    const chunk = (type, data) => {
        const len = Buffer.alloc(4), crc = Buffer.alloc(4), td = Buffer.concat([Buffer.from(type), data]);
        len.writeUInt32BE(data.length);
        crc.writeUInt32BE(crc32(td));
        return Buffer.concat([len, td, crc]);
    };
    const ihdr = Buffer.alloc(13);
    ihdr.writeUInt32BE(size, 0);
    ihdr.writeUInt32BE(size, 4);
    ihdr.set([8, 6, 0, 0, 0], 8);
    return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr),
        chunk('IDAT', zlib.deflateSync(rows)), chunk('IEND', Buffer.alloc(0))]);
}

function avatar(res, pathname) {
    const picture = png(64, [...crypto.createHash('md5').update(pathname).digest().subarray(0, 3)]);
    res.writeHead(200, { 'Content-Type': 'image/png', 'Content-Length': picture.length });
    res.end(picture);
}

/* ---------- socket.io ---------- */

const channels = new Map();     // channel -> Set of sockets
const userSockets = new Map();  // user id -> Set of sockets
const joinHooks = [];
const allSockets = new Set();

function addTo(map, key, socket) {
    if (!map.has(key)) map.set(key, new Set());
    map.get(key).add(socket);
}

function message(type, payload) {
    if (!type || typeof type !== 'string') throw new Error('a socket message needs a type');
    return { type, payload: payload === undefined ? null : payload };
}

function publish(channel, type, payload) {
    const msg = message(type, payload), set = channels.get(channel) || new Set();
    set.forEach(s => s.emit(channel, msg));
    return set.size;
}

function publishUser(userId, type, payload) {
    const msg = message(type, payload), set = userSockets.get(Number(userId)) || new Set();
    set.forEach(s => s.emit('USER', msg));
    return set.size;
}

function whereIs(channel) {
    if (GAME_TYPES.includes(channel)) return [channel, null];
    const m = /^([A-Z_0-9]+?)\/?(\d+)$/.exec(channel);
    return m && GAME_TYPES.includes(m[1]) ? [m[1], m[2]] : null;
}

function onSocket(socket) {
    const q = socket.handshake.query || {};
    const user = users.byToken(q.token);
    if (!user) {
        socket.emit('ERROR', 'Unauthorized');
        return socket.disconnect(true);
    }
    allSockets.add(socket);
    addTo(userSockets, user.id, socket);
    if (GAME_TYPES.includes(q.game)) presence.set(user.id, q.game, null);
    socket.use((packet, next) => {
        const channel = String(packet[0]);
        addTo(channels, channel, socket);
        const place = whereIs(channel);
        if (place) presence.set(user.id, place[0], place[1]);
        joinHooks.forEach(fn => fn(channel, user, socket));
        next();
    });
    socket.on('disconnect', () => {
        allSockets.delete(socket);
        channels.forEach(set => set.delete(socket));
        const mine = userSockets.get(user.id);
        mine.delete(socket);
        const p = presence.get(user.id);
        if (!mine.size && p && p.gameType !== 'LOBBY') presence.clear(user.id);
    });
    socket.emit('CONNECTED', message('CONNECTED', { id: user.id }));
}

/* ---------- modules ---------- */

const modules = [];

function loop(phases, owner) {
    let index = -1, timer = null;
    const l = {
        phase: null,
        step() {
            clearTimeout(timer);
            index = (index + 1) % phases.length;
            l.phase = phases[index].name;
            try { phases[index].run(); } catch (e) { console.error(owner.name, l.phase, e); }
            l.schedule();
            return l.phase;
        },
        schedule() {
            clearTimeout(timer);
            if (config.autoRun) timer = setTimeout(l.step, (index < 0 ? 500 : phases[index].ms) * config.timeScale);
        },
        reset() { index = -1; l.phase = null; l.schedule(); }
    };
    owner.loops.push(l);
    l.schedule();
    return l;
}

function load(name, file) {
    const mod = { name, loops: [], api: {} };
    const ctx = {
        name, config, route, fail, users, info, shortInfo, picture, balance, publish, publishUser, presence, issueToken,
        onJoin: fn => joinHooks.push(fn),
        loop: phases => loop(phases, mod)
    };
    mod.api = require(file)(ctx) || {};
    modules.push(mod);
}

function resetModule(mod) {
    if (mod.api.reset) mod.api.reset();
    mod.loops.forEach(l => l.reset());
}

/* ---------- control API ---------- */

route('POST', '/__control/reset', () => {
    Object.assign(config, structuredClone(DEFAULT_CONFIG));
    allSockets.forEach(s => s.disconnect(true));
    resetStore();
    modules.forEach(resetModule);
    return { ok: true };
}, { public: true });

route('POST', '/__control/reset/:game', req => {
    const mod = modules.find(m => m.name === req.params.game) || fail(404, 'No game ' + req.params.game);
    resetModule(mod);
    return { ok: true };
}, { public: true });

route('GET', '/__control/state', () => ({
    config,
    users: users.all().map(u => ({ ...u, tokens: [...store.tokens].filter(t => t[1] === u.id).map(t => t[0]) })),
    presence: Object.fromEntries(store.presence),
    channels: Object.fromEntries([...channels].map(([name, set]) => [name, set.size])),
    games: Object.fromEntries(modules.map(m => [m.name, m.api.state ? m.api.state() : { phases: m.loops.map(l => l.phase) }]))
}), { public: true });

route('GET', '/__control/config', () => config, { public: true });

route('POST', '/__control/config', req => {
    Object.assign(config, req.body || {});
    modules.forEach(m => m.loops.forEach(l => l.schedule()));
    return config;
}, { public: true });

route('POST', '/__control/user', req => {
    const b = req.body || {};
    let u = b.id !== undefined && users.get(b.id);
    if (u) {
        for (const k of ['name', 'email', 'balance', 'userType', 'facebookToken', 'password', 'level', 'profilePicture'])
            if (b[k] !== undefined) u[k] = b[k];
        if (b.reference) u.reference = String(b.reference).toUpperCase();
    } else u = users.create(b);
    if (b.vipDays !== undefined) u.vipUntil = Date.now() + b.vipDays * 86400000;
    return { user: info(u), token: issueToken(u) };
}, { public: true });

route('POST', '/__control/step/:game', req => {
    const mod = modules.find(m => m.name === req.params.game) || fail(404, 'No game ' + req.params.game);
    if (mod.api.step) return mod.api.step(req.body);
    return { phases: mod.loops.map(l => l.step()) };
}, { public: true });

route('POST', '/__control/publish', req => {
    const b = req.body || {};
    return { sent: b.userId !== undefined ? publishUser(b.userId, b.type, b.payload) : publish(b.channel, b.type, b.payload) };
}, { public: true });

route('POST', '/__control/drop', req => {
    const set = userSockets.get(Number((req.body || {}).userId)) || new Set();
    set.forEach(s => s.conn.close());
    return { dropped: set.size };
}, { public: true });

/* ---------- start ---------- */

function start() {
    secureContext();
    resetStore();
    const web = http.createServer(handle);
    const io = require('socket.io')(web, { serveClient: false });
    io.on('connection', onSocket);
    io.of(/.*/).on('connection', onSocket);

    load('core', path.join(__dirname, 'core.js'));
    const gamesDir = path.join(__dirname, 'games');
    if (fs.existsSync(gamesDir))
        fs.readdirSync(gamesDir).filter(f => f.endsWith('.js') && !f.startsWith('_')).sort()
            .forEach(f => load(f.replace(/\.js$/, ''), path.join(gamesDir, f)));

    const front = net.createServer(sock => {
        sock.on('error', () => sock.destroy());
        let head = Buffer.alloc(0);
        const onData = chunk => {
            head = Buffer.concat([head, chunk]);
            const text = head.toString('latin1');
            const end = text.indexOf('\r\n\r\n');
            const isConnect = text.startsWith('CONNECT ');
            if (head.length < 8 && 'CONNECT '.startsWith(text)) return;
            if (isConnect && end < 0) return;
            sock.removeListener('data', onData);
            sock.pause();
            if (isConnect) {
                sock.write('HTTP/1.1 200 Connection Established\r\n\r\n');
                const t = new tls.TLSSocket(sock, { isServer: true, secureContext: secureContext() });
                t.on('error', () => sock.destroy());
                web.emit('connection', t);
            } else {
                sock.unshift(head);
                web.emit('connection', sock);
                sock.resume();
            }
        };
        sock.on('data', onData);
    });
    front.listen(PORT, '127.0.0.1', () => console.log('stand-in ready on 127.0.0.1:' + PORT));
}

if (process.argv.includes('--certs-only')) {
    ensureCerts();
    console.log('certificates in ' + CERT_DIR);
} else start();
