// STAND-IN for the cricket betting (GameCricketActivity) of the game server that cannot be had. Two leagues of
// made-up teams, three matches each; every match has a chance p for the left team (0.3..0.7, drawn at reset) and
// odds 0.95 / p and 0.95 / (1 - p) (decimal text). Bets are kept per user, the stake leaves the balance at once,
// the odds of the moment stay with the bet. The stand-in decides a match: POST /__control/step/cricket
// {matchId?, winner?: "LEFT"|"RIGHT", close?: true} settles the given (else the first) unsettled match, the
// winner drawn by p unless given; close: true only closes its betting ("Bet close"). A settled match leaves the
// list; the user's bets on it become "Win"/"Loss" and can be collected once: win = stake x odds (rounded down),
// plus a 3% bonus of the win and a 3% bonus of the stakes lost (the screen's "Bonus 3%" lines).
// Addresses (api.example): GET /api/game/cricket (CricketLeagueResponse[]), GET /api/game/cricket/my-bet
// (CricketMyChal[], one per match, id = match id, newest first), POST /api/game/cricket/save/:matchId?amount&choice
// (AppUserInfo after the stake), POST /api/game/cricket/collect/:matchId (AppUserInfo after the payout).
'use strict';

const crypto = require('crypto');

const LEAGUES = [
    { league: 'Coastal T20 League', leagueType: 'T20', teams: ['Harbour Lions', 'Cliff Eagles', 'Bay Sharks', 'Dune Riders'] },
    { league: 'Highland One Day Cup', leagueType: 'ODI', teams: ['Peak Rangers', 'Valley Kings', 'River Titans', 'Forest Owls'] }
];
const PAIRS = [[0, 1], [2, 3], [0, 2]];
const BONUS = 0.03;

module.exports = function (ctx) {
    const { fail } = ctx;
    let matches, bets, collected;

    const when = t => {
        const d = new Date(t), h = d.getHours() % 12 || 12, two = n => String(n).padStart(2, '0');
        return two(d.getDate()) + ' ' + d.toLocaleString('en', { month: 'short' }) + ', ' + two(h) + ':' + two(d.getMinutes())
            + ' ' + (d.getHours() < 12 ? 'AM' : 'PM');
    };
    const icon = team => 'http://avatars.example:8000/static/team/' + team.toLowerCase().replace(/ /g, '-') + '.png';

    function reset() {
        matches = [];
        bets = [];
        collected = new Set();
        LEAGUES.forEach(l => PAIRS.forEach(([a, b]) => {
            const p = 0.3 + crypto.randomInt(41) / 100;
            matches.push({
                id: matches.length + 1, league: l, left: l.teams[a], right: l.teams[b], p, start: Date.now() + (matches.length + 1) * 3600000,
                leftMultiply: (0.95 / p).toFixed(2), rightMultiply: (0.95 / (1 - p)).toFixed(2), open: true, winner: null
            });
        }));
    }
    reset();

    const matchOf = id => matches.find(m => m.id === Number(id)) || fail(404, 'Match not found');
    const count = (m, choice) => bets.filter(b => b.matchId === m.id && b.choice === choice).length;

    ctx.route('GET', '/api/game/cricket', () => LEAGUES.map(l => ({
        league: l.league, leagueType: l.leagueType,
        matches: matches.filter(m => m.league === l && !m.winner).map(m => ({
            id: m.id, name: m.left + ' vs ' + m.right, matchStart: when(m.start), leftTeam: m.left, rightTeam: m.right,
            leftTeamIcon: icon(m.left), rightTeamIcon: icon(m.right), leftMultiply: m.leftMultiply, rightMultiply: m.rightMultiply,
            bet: m.open, leftChalCount: count(m, 'LEFT'), rightChalCount: count(m, 'RIGHT')
        }))
    })).filter(l => l.matches.length));

    ctx.route('POST', '/api/game/cricket/save/:matchId', req => {
        const m = matchOf(req.params.matchId), choice = req.query.choice;
        if (!m.open) fail(400, 'Bet close');
        if (choice !== 'LEFT' && choice !== 'RIGHT') fail(400, 'Choose LEFT or RIGHT');
        if (!/^\d+$/.test(req.query.amount || '') || Number(req.query.amount) <= 0) fail(400, 'Please enter valid amount');
        const amount = Number(req.query.amount);
        ctx.balance(req.user.id, -amount);
        bets.push({ userId: req.user.id, matchId: m.id, choice, amount, multiply: Number(choice === 'LEFT' ? m.leftMultiply : m.rightMultiply), at: Date.now() });
        return ctx.info(req.user);
    });

    // CricketMyChal of the user's bets on one match.
    function myChal(userId, m) {
        const mine = bets.filter(b => b.userId === userId && b.matchId === m.id);
        const won = mine.filter(b => b.choice === m.winner), lost = m.winner ? mine.filter(b => b.choice !== m.winner) : [];
        const winAmount = won.reduce((s, b) => s + Math.floor(b.amount * Math.round(b.multiply * 100) / 100), 0), lossAmount = lost.reduce((s, b) => s + b.amount, 0);
        const winAmountPer = Math.floor(winAmount * BONUS), lossAmountPer = Math.floor(lossAmount * BONUS);
        const collectAmount = winAmount + winAmountPer + lossAmountPer;
        return {
            id: m.id, title: m.left + ' vs ' + m.right + (m.winner ? ' (' + (m.winner === 'LEFT' ? m.left : m.right) + ' won)' : ''),
            collect: !!m.winner && collectAmount > 0 && !collected.has(userId + '-' + m.id),
            winAmount, lossAmount, winAmountPer, lossAmountPer, collectAmount,
            bets: mine.map(b => ({
                team: b.choice === 'LEFT' ? m.left : m.right, status: !m.winner ? 'Running' : b.choice === m.winner ? 'Win' : 'Loss',
                multiply: b.multiply, amount: b.amount
            }))
        };
    }

    ctx.route('GET', '/api/game/cricket/my-bet', req => {
        const ids = [...new Set(bets.filter(b => b.userId === req.user.id).reverse().map(b => b.matchId))];
        return ids.map(id => myChal(req.user.id, matchOf(id)));
    });

    ctx.route('POST', '/api/game/cricket/collect/:matchId', req => {
        const m = matchOf(req.params.matchId);
        if (!m.winner) fail(400, 'Match not finished');
        const chal = myChal(req.user.id, m);
        if (!chal.collect) fail(400, collected.has(req.user.id + '-' + m.id) ? 'Already collected' : 'Nothing to collect');
        collected.add(req.user.id + '-' + m.id);
        ctx.balance(req.user.id, chal.collectAmount);
        return ctx.info(req.user);
    });

    return {
        reset,
        step(body) {
            const b = body && typeof body === 'object' ? body : {};
            const m = b.matchId !== undefined ? matchOf(b.matchId) : matches.find(x => !x.winner) || fail(404, 'No match left');
            if (m.winner) fail(400, 'Match already settled');
            m.open = false;
            if (!b.close) m.winner = b.winner === 'LEFT' || b.winner === 'RIGHT' ? b.winner : Math.random() < m.p ? 'LEFT' : 'RIGHT';
            return { matchId: m.id, open: m.open, winner: m.winner };
        },
        state: () => ({ matches: matches.map(m => ({ ...m, league: m.league.league })), bets, collected: [...collected] })
    };
};
