// Street's local backend: the real Parse Server (npm parse-server) on PostgreSQL, files on disk.
// Its mail adapter is a stand-in for a mail service: each mail is appended to MAIL_FILE as one
// JSON line {to, subject, text} instead of being sent.
const fs = require('fs');
const path = require('path');
const port = Number(process.env.PORT || 1337);
const serverURL = `http://127.0.0.1:${port}/parse`;
const dataDir = process.env.DATA_DIR || path.join(__dirname, 'data');
const mailFile = process.env.MAIL_FILE || path.join(dataDir, 'mail.log');
fs.mkdirSync(dataDir, { recursive: true });
// Files (files/) and logs (logs/) go under the data folder, which git ignores.
process.chdir(dataDir);
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const mailAdapter = {
  sendMail: async ({ to, subject, text }) =>
    fs.appendFileSync(mailFile, JSON.stringify({ to, subject, text }) + '\n'),
};

ParseServer.startApp({
  appId: process.env.APP_ID || 'street',
  masterKey: process.env.MASTER_KEY || 'street-master',
  clientKey: process.env.CLIENT_KEY || 'street-client',
  databaseURI: process.env.DATABASE_URI || 'postgres://street:street@127.0.0.1:5432/street',
  filesAdapter: new FSFilesAdapter(),
  allowClientClassCreation: true,
  serverURL,
  publicServerURL: serverURL,
  appName: 'Street',
  emailAdapter: mailAdapter,
  port,
  host: '127.0.0.1',
  mountPath: '/parse',
}).catch((e) => {
  console.error(e);
  process.exit(1);
});
