// Stand-in de los servidores externos del servicio, para correrlo en esta maquina (Node.js, solo biblioteca estandar).
// Un solo puerto, 8000 (la direccion fija del servicio Python), con rutas distintas para cada uno:
// - API de OpenAI: /v1/embeddings (vector de conteos de palabras con hash), /v1/chat/completions y /v1/completions
//   (no hay modelo de lenguaje: la respuesta es el texto del ultimo mensaje o del prompt).
// - Servicio de busqueda en Python: /pregunta, /pregunta_pgvector, /pregunta_milvus, sobre documentos.json.
// - Realm de inicio de sesion (OpenID Connect): token y conjunto de claves, usuarios de usuarios.json.
// - Servicio de procesos: /proceso/nuevoProcesoBt.
// Uso: node stubs/servidor.js
const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');

const PUERTO = Number(process.env.PUERTO || 8000);
const REALM = '/auth/realms/services/protocol/openid-connect';
const documentos = JSON.parse(fs.readFileSync(path.join(__dirname, 'documentos.json'), 'utf8'));
const cuentas = JSON.parse(fs.readFileSync(path.join(__dirname, 'usuarios.json'), 'utf8'));
const { publicKey, privateKey } = crypto.generateKeyPairSync('rsa', { modulusLength: 2048 });
const jwk = { ...publicKey.export({ format: 'jwk' }), kid: 'stub', alg: 'RS256', use: 'sig' };
const procesos = [];

function palabras(texto) {
  return String(texto || '').normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase()
    .split(/[^a-z0-9]+/).filter(p => p.length > 2);
}

// Cada palabra suma 1 en la posicion que da su hash: textos que comparten palabras salen parecidos.
function vector(texto, dimensiones) {
  const v = new Array(dimensiones).fill(0);
  for (const p of palabras(texto)) v[crypto.createHash('md5').update(p).digest().readUInt32BE(0) % dimensiones]++;
  return v;
}

function coseno(a, b) {
  let punto = 0, na = 0, nb = 0;
  for (let i = 0; i < a.length; i++) { punto += a[i] * b[i]; na += a[i] * a[i]; nb += b[i] * b[i]; }
  return na && nb ? punto / Math.sqrt(na * nb) : 0;
}

documentos.forEach(d => { d.vector = vector(d.texto, 1536); });

// La seccion de documentos.json mas parecida a la pregunta, o null si ninguna se acerca.
function buscar(pregunta) {
  const q = vector(pregunta, 1536);
  let mejor = null, puntaje = 0.3;
  for (const d of documentos) {
    const s = coseno(q, d.vector);
    if (s >= puntaje) { mejor = d; puntaje = s; }
  }
  return mejor;
}

// /pregunta_pgvector y /pregunta_milvus: el contenido de la seccion mas parecida, vacio si ninguna se acerca.
function contexto(c) {
  const d = buscar(c.pregunta);
  return { contenido: d ? d.texto : '', documento: d ? d.nombre : '' };
}

const b64url = x => Buffer.from(typeof x === 'string' ? x : JSON.stringify(x)).toString('base64url');

function firmar(claims) {
  const datos = b64url({ alg: 'RS256', typ: 'JWT', kid: jwk.kid }) + '.' + b64url(claims);
  return datos + '.' + crypto.sign('sha256', Buffer.from(datos), privateKey).toString('base64url');
}

function verificar(autorizacion) {
  const [cabecera, cuerpo, firma] = String(autorizacion || '').replace(/^Bearer /, '').split('.');
  if (!firma || !crypto.verify('sha256', Buffer.from(cabecera + '.' + cuerpo), publicKey, Buffer.from(firma, 'base64url'))) return null;
  const claims = JSON.parse(Buffer.from(cuerpo, 'base64url').toString());
  return claims.exp * 1000 > Date.now() ? claims : null;
}

const contar = (...textos) => textos.reduce((n, t) => n + String(t || '').split(/\s+/).filter(Boolean).length, 0);

const rutas = {
  '/v1/embeddings': (c) => ({
    object: 'list', model: c.model,
    data: [{ object: 'embedding', index: 0, embedding: vector(c.input, c.dimensions || 1536) }],
    usage: { prompt_tokens: contar(c.input), total_tokens: contar(c.input) },
  }),
  '/v1/chat/completions': (c) => {
    const respuesta = c.messages[c.messages.length - 1].content;
    return {
      object: 'chat.completion', model: c.model,
      choices: [{ index: 0, message: { role: 'assistant', content: respuesta }, finish_reason: 'stop' }],
      usage: { total_tokens: contar(...c.messages.map(m => m.content), respuesta) },
    };
  },
  '/v1/completions': (c) => ({
    object: 'text_completion', model: c.model,
    choices: [{ index: 0, text: c.prompt, finish_reason: 'stop' }],
    usage: { total_tokens: contar(c.prompt, c.prompt) },
  }),
  '/pregunta': (c) => {
    const d = buscar(c.pregunta);
    return d ? { respuesta: d.texto, documento: [d.nombre] } : { respuesta: 'No encontre informacion sobre esa pregunta', documento: [] };
  },
  '/pregunta_pgvector': contexto,
  '/pregunta_milvus': contexto,
  [REALM + '/token']: (c) => {
    const u = cuentas.usuarios.find(x => x.username === c.username && x.password === c.password);
    if (c.grant_type !== 'password' || !u || !cuentas.clientes.includes(c.client_id)) return [401, { error: 'invalid_grant' }];
    const ahora = Math.floor(Date.now() / 1000);
    const token = firmar({ sub: u.username, preferred_username: u.username, roles: u.roles, azp: c.client_id, iat: ahora, exp: ahora + 3600 });
    return { access_token: token, token_type: 'Bearer', expires_in: 3600 };
  },
  [REALM + '/certs']: () => ({ keys: [jwk] }),
  '/proceso/nuevoProcesoBt': (c, req) => {
    if (!verificar(req.headers.authorization)) return [401, 'Token no valido'];
    procesos.push(c);
    return [200, `Proceso ${procesos.length} creado para la pregunta: ${c.preguntaRealizada}`];
  },
};

http.createServer((req, res) => {
  let datos = '';
  req.setEncoding('utf8');
  req.on('data', parte => { datos += parte; });
  req.on('end', () => {
    const ruta = rutas[new URL(req.url, 'http://localhost').pathname];
    let estado = 404, salida = { error: 'no existe' };
    try {
      const esJson = (req.headers['content-type'] || '').includes('json');
      const cuerpo = !datos ? {} : esJson ? JSON.parse(datos) : Object.fromEntries(new URLSearchParams(datos));
      if (ruta) [estado, salida] = [200, ruta(cuerpo, req)];
      if (Array.isArray(salida)) [estado, salida] = salida;
    } catch (e) {
      [estado, salida] = [400, { error: String(e.message) }];
    }
    const texto = typeof salida === 'string';
    res.writeHead(estado, { 'Content-Type': texto ? 'text/plain; charset=utf-8' : 'application/json' });
    res.end(texto ? salida : JSON.stringify(salida));
    console.log(req.method, req.url, estado);
  });
}).listen(PUERTO, 'localhost', () => console.log(`stubs en http://localhost:${PUERTO}`));
