// Stand-in for the HiResearch research platform (no server is served): Node, no dependencies.
// It issues sessions, stores uploads (metadata as JSON, attachments as files) and lists them back
// by type, day and page; consents, questionnaires, articles, banners and the latest app version
// come from the plain files in content/. Started by stubs/servers.sh; see the README.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const PORT = Number(process.env.HIRESEARCH_PORT || 8091);
const DATA = process.env.HIRESEARCH_DATA || path.join(__dirname, '.data');
const CONTENT = path.join(__dirname, 'content');
const SESSION_MS = 24 * 3600 * 1000;
const STORE = path.join(DATA, 'store.json');
const PREFIX = '/bridgeservice/v1';

fs.mkdirSync(path.join(DATA, 'files'), { recursive: true });
const db = fs.existsSync(STORE) ? JSON.parse(fs.readFileSync(STORE, 'utf8'))
  : { users: {}, sessions: {}, records: [], consents: [], joined: {} };
const save = () => fs.writeFileSync(STORE, JSON.stringify(db));

const content = (name, base) => JSON.parse(fs.readFileSync(path.join(CONTENT, name), 'utf8')
  .split('{base}').join(base));

function reply(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(Object.assign({ success: status < 400, code: status, message: 'ok' }, body)));
}

function issueSession(userId) {
  const session = { healthCode: db.users[userId].healthCode, sessionToken: crypto.randomBytes(24).toString('hex'), expireAt: Date.now() + SESSION_MS };
  db.sessions[session.sessionToken] = Object.assign({ userId }, session);
  save();
  return session;
}

// The day of a time in GMT+08:00, as the app asks for it.
const dayOf = (ms) => new Date(ms + 8 * 3600 * 1000).toISOString().slice(0, 10);

function listRecord(r) {
  const item = Object.assign({}, r.metadata);
  for (const [field, file] of Object.entries(r.attachments)) {
    item[field] = fs.readFileSync(path.join(DATA, 'files', file), 'utf8');
  }
  return item;
}

const routes = {
  'POST /auth/signin': (q, body) => {
    if (!body.userId) return [400, { message: 'userId is required' }];
    db.users[body.userId] = db.users[body.userId] || { healthCode: crypto.randomUUID() };
    return [200, { data: issueSession(body.userId) }];
  },
  // A new session for the holder of a known token, expired or not.
  'POST /auth/session': (q, body, s) => [200, { userSession: issueSession(s.userId) }],
  'POST /auth/signout': (q, body, s) => {
    delete db.sessions[s.sessionToken];
    save();
    return [200, {}];
  },
  'GET /consents': (q, body, s, base) => [200, { data: content('consents.json', base) }],
  'POST /consents/sign': (q, body, s) => {
    db.consents.push({ healthCode: s.healthCode, projectId: body.projectId, consents: body.consents, at: Date.now() });
    save();
    return [200, {}];
  },
  'POST /project/join': (q, body, s) => {
    if (db.joined[s.healthCode]) return [400, { message: 'user has joined in app' }];
    db.joined[s.healthCode] = body.projectId;
    save();
    return [200, {}];
  },
  'POST /project/quit': (q, body, s) => {
    delete db.joined[s.healthCode];
    save();
    return [200, {}];
  },
  'GET /questionnaires': (q, body, s, base) => [200, { data: { questionnaires: content('questionnaires.json', base) } }],
  'POST /study/upload': (q, body, s) => {
    for (const rec of body.records || []) {
      const id = crypto.randomUUID();
      const attachments = {};
      for (const [field, data] of Object.entries(rec.attachments || {})) {
        attachments[field] = `${id}-${field}`;
        fs.writeFileSync(path.join(DATA, 'files', attachments[field]), Buffer.from(data, 'base64'));
      }
      db.records.push({ id, healthCode: s.healthCode, name: rec.name, version: rec.version, uploadedAt: Date.now(), metadata: rec.metadata || {}, attachments });
    }
    save();
    return [200, {}];
  },
  // Filtered by type and day (GMT+08:00 of recordtime), paged by pageSize; cursor is the offset
  // of the next page, "" after the last one.
  'GET /study/data': (q, body, s) => {
    if (q.has('cursor') && !q.get('cursor')) return [200, { cursor: '', data: [] }];
    const size = Number(q.get('pageSize')) || 20;
    const from = Number(q.get('cursor')) || 0;
    const all = db.records.filter((r) => r.healthCode === s.healthCode
      && (!q.get('type') || r.name === q.get('type'))
      && (!q.get('date') || dayOf(r.metadata.recordtime || r.uploadedAt) === q.get('date')));
    const next = from + size < all.length ? String(from + size) : '';
    return [200, { cursor: next, data: all.slice(from, from + size).map(listRecord) }];
  },
  'GET /articles': (q, body, s, base) => {
    const size = Number(q.get('pageSize')) || 10;
    const page = Math.max(1, Number(q.get('page')) || 1);
    const all = content('articles.json', base).filter((a) => !q.get('type') || a.type === q.get('type'));
    return [200, { data: all.slice((page - 1) * size, page * size), hasMore: page * size < all.length }];
  },
  'GET /files/presign': (q, body, s, base) => {
    const article = content('articles.json', base).find((a) => a.articleId === q.get('id'));
    if (!article) return [404, { message: 'no such object' }];
    return [200, { data: { url: `${base}/content/articles/${article.cover}` } }];
  },
  'GET /banners': (q, body, s, base) => [200, { data: content('banners.json', base) }],
  'GET /app/version': (q, body, s, base) => [200, { data: content('version.json', base) }],
};
// Calls anyone may make; the rest need the session token in the header Bridge-Session.
const OPEN = ['POST /auth/signin', 'GET /consents', 'GET /articles', 'GET /files/presign', 'GET /app/version'];

const server = http.createServer((req, res) => {
  const url = new URL(req.url, `http://${req.headers.host}`);
  const base = `http://${req.headers.host}`;
  if (req.method === 'GET' && url.pathname.startsWith('/content/')) {
    const file = path.join(CONTENT, url.pathname.slice(9));
    if (!fs.existsSync(file) || !fs.statSync(file).isFile()) return reply(res, 404, { message: 'not found' });
    res.writeHead(200, { 'Content-Type': { '.png': 'image/png', '.html': 'text/html; charset=utf-8' }[path.extname(file)] || 'application/octet-stream' });
    return fs.createReadStream(file).pipe(res);
  }
  const key = `${req.method} ${url.pathname.slice(PREFIX.length)}`;
  const route = url.pathname.startsWith(PREFIX) && routes[key];
  if (!route) return reply(res, 404, { message: 'not found' });
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    try {
      const body = chunks.length ? JSON.parse(Buffer.concat(chunks).toString('utf8')) : {};
      const session = db.sessions[req.headers['bridge-session']];
      const renewing = key === 'POST /auth/session' || key === 'POST /auth/signout';
      if (!OPEN.includes(key) && (!session || (!renewing && session.expireAt < Date.now()))) {
        return reply(res, 401, { message: 'session expired or missing' });
      }
      const [status, out] = route(url.searchParams, body, session, base);
      reply(res, status, out);
    } catch (e) {
      reply(res, 500, { message: String(e.message || e) });
    }
  });
});
server.listen(PORT, '127.0.0.1', () => console.log(`hiresearch stand-in on http://127.0.0.1:${PORT}`));
