#!/usr/bin/env bash
# Starts Street's backend on this machine: PostgreSQL with PostGIS, then the Parse Server of
# index.js on 127.0.0.1:1337/parse. Installs what is missing; harmless to run again when all is up.
set -euo pipefail
cd "$(dirname "$0")"
if ! dpkg -s postgresql-15-postgis-3 >/dev/null 2>&1; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15 postgresql-15-postgis-3
fi
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
pg_lsclusters -h | grep -q '^15 *main .*online' || pg_ctlcluster 15 main start
psql_su() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA $*"; }
[ "$(psql_su "-c \"SELECT 1 FROM pg_roles WHERE rolname='street'\"")" = 1 ] ||
  psql_su "-c \"CREATE ROLE street LOGIN PASSWORD 'street'\""
[ "$(psql_su "-c \"SELECT 1 FROM pg_database WHERE datname='street'\"")" = 1 ] ||
  psql_su "-c \"CREATE DATABASE street OWNER street\""
psql_su "-d street -c \"CREATE EXTENSION IF NOT EXISTS postgis\""
health() { curl -sf http://127.0.0.1:1337/parse/health >/dev/null; }
if ! health; then
  mkdir -p data
  nohup node index.js >data/server.log 2>&1 &
  for _ in $(seq 1 60); do health && break; sleep 1; done
  health || { cat data/server.log; exit 1; }
fi
echo "Parse Server up at http://127.0.0.1:1337/parse"
