// The real Parse Server (npm parse-server) for the app, on PostgreSQL; started by stubs/servers.sh.
// Keys and addresses come from the environment, with the defaults of src/main/assets/settings.properties.
const env = process.env;
// Parse Server's logger reads this before the options below, so it is set before the require.
env.PARSE_SERVER_LOGS_FOLDER = env.PARSE_SERVER_LOGS_FOLDER || `${require('os').tmpdir()}/vascular-parse-logs`;
const { ParseServer } = require('parse-server');
// The file-system adapter keeps files (the app's photos) under ./files: here, beside the logs
// folder. The default adapter, GridFS, needs MongoDB.
process.chdir(require('path').dirname(env.PARSE_SERVER_LOGS_FOLDER));

const port = Number(env.PARSE_PORT || 1337);

ParseServer.startApp({
  appId: env.PARSE_APP_ID || 'vascular',
  clientKey: env.PARSE_CLIENT_KEY || 'vascular-client',
  masterKey: env.PARSE_MASTER_KEY || 'vascular-master',
  databaseURI: env.PARSE_DATABASE_URI || 'postgres://vascular:vascular@127.0.0.1:5432/vascular',
  port,
  host: '127.0.0.1',
  mountPath: '/parse',
  serverURL: `http://127.0.0.1:${port}/parse`,
  // The app creates its classes (DETECT_RESULT, DAY_DETECT, ...) with the client key.
  allowClientClassCreation: true,
  filesAdapter: new (require('@parse/fs-files-adapter'))(),
  // ParseLoginManager logs in with logInWithInBackground("hiresearch", {id, bridgeSession}):
  // a plain sign-in stand-in that accepts an id with a non-empty research-platform session.
  auth: {
    hiresearch: {
      validateAppId: () => Promise.resolve(),
      validateAuthData: (authData) => (authData && authData.id && authData.bridgeSession
        ? Promise.resolve()
        : Promise.reject(new Error('hiresearch: id and bridgeSession are required'))),
    },
  },
}).catch((e) => {
  console.error(e);
  process.exit(1);
});
