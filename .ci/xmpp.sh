#!/usr/bin/env bash
# Starts the chat's XMPP server, Debian's prosody, on 127.0.0.1:${XMPP_PORT:-5222} with
# .ci/prosody.cfg.lua (installing it where missing). One started here before is stopped first, so
# each start begins with no accounts: they live in memory, and the app creates its own on its first
# connect. State, log and pid file: target/xmpp.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v prosody >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody
fi
export XMPP_DIR="$PWD/target/xmpp" XMPP_PORT="${XMPP_PORT:-5222}"
mkdir -p "$XMPP_DIR"
if [ -f "$XMPP_DIR/prosody.pid" ]; then
  kill "$(cat "$XMPP_DIR/prosody.pid")" 2>/dev/null || true
  for i in $(seq 50); do (echo > "/dev/tcp/127.0.0.1/$XMPP_PORT") 2>/dev/null || break; sleep 0.2; done
fi
if (echo > "/dev/tcp/127.0.0.1/$XMPP_PORT") 2>/dev/null; then
  echo "port $XMPP_PORT is taken by a server not started here" >&2
  exit 1
fi
nohup prosody --config .ci/prosody.cfg.lua -F > "$XMPP_DIR/console.log" 2>&1 &
for i in $(seq 50); do
  if (echo > "/dev/tcp/127.0.0.1/$XMPP_PORT") 2>/dev/null; then
    echo "XMPP server on 127.0.0.1:$XMPP_PORT (pid $(cat "$XMPP_DIR/prosody.pid" 2>/dev/null))"
    exit 0
  fi
  sleep 0.2
done
echo "prosody did not start, see $XMPP_DIR/prosody.log" >&2
exit 1
