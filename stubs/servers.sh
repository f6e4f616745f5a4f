#!/usr/bin/env bash
# Starts (start, the default) or stops (stop) the app's servers on 127.0.0.1: PostgreSQL (5432),
# the real Parse Server (1337, stubs/parse-server) and the research-platform stand-in (8091,
# stubs/hiresearch). Installs what is missing (Debian postgresql, npm ci). Servers already
# answering are left as they are. State and logs: $VASCULAR_RUN (default /tmp/vascular-servers).
set -euo pipefail
STUBS="$(cd "$(dirname "$0")" && pwd)"
RUN="${VASCULAR_RUN:-/tmp/vascular-servers}"
export PARSE_PORT=1337 HIRESEARCH_PORT=8091 HIRESEARCH_DATA="$RUN/hiresearch" PARSE_SERVER_LOGS_FOLDER="$RUN/parse-logs"

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_up() { for _ in $(seq 1 90); do up "$1" && return 0; sleep 1; done; echo "port $1 did not open; see $RUN/$2.log" >&2; exit 1; }
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
pgbin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1; }

stop() {
  for s in hiresearch parse; do
    if [ -f "$RUN/$s.pid" ]; then kill "$(cat "$RUN/$s.pid")" 2>/dev/null || true; rm -f "$RUN/$s.pid"; fi
  done
  if [ -f "$RUN/pg/postmaster.pid" ]; then as_pg "$(pgbin)/pg_ctl" -D "$RUN/pg" -m fast stop || true; fi
}

start() {
  mkdir -p "$RUN"
  if [ -z "$(pgbin)" ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq && apt-get install -y -qq postgresql >/dev/null
  fi
  if [ ! -d "$STUBS/parse-server/node_modules/parse-server" ]; then
    (cd "$STUBS/parse-server" && npm ci --no-audit --no-fund --loglevel=error)
  fi
  if ! up 5432; then
    if [ ! -f "$RUN/pg/PG_VERSION" ]; then
      mkdir -p "$RUN/pg"; [ "$(id -u)" = 0 ] && chown postgres "$RUN" "$RUN/pg"
      as_pg "$(pgbin)/initdb" -D "$RUN/pg" -A trust -U postgres >/dev/null
    fi
    as_pg "$(pgbin)/pg_ctl" -D "$RUN/pg" -l "$RUN/pg.log" -w -o "-h 127.0.0.1 -p 5432 -k $RUN" start >/dev/null
  fi
  if ! psql -h 127.0.0.1 -U postgres -tAc "select 1 from pg_roles where rolname='vascular'" | grep -q 1; then
    psql -q -h 127.0.0.1 -U postgres -c "create role vascular login password 'vascular'" -c "create database vascular owner vascular"
  fi
  if ! up 1337; then
    nohup node "$STUBS/parse-server/index.js" >"$RUN/parse.log" 2>&1 & echo $! >"$RUN/parse.pid"
  fi
  if ! up 8091; then
    nohup node "$STUBS/hiresearch/server.js" >"$RUN/hiresearch.log" 2>&1 & echo $! >"$RUN/hiresearch.pid"
  fi
  wait_up 1337 parse; wait_up 8091 hiresearch
  echo "servers up: Parse http://127.0.0.1:1337/parse/ (PostgreSQL 127.0.0.1:5432), HiResearch stand-in http://127.0.0.1:8091"
}

"${1:-start}"
