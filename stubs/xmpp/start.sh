#!/bin/bash
# Starts the local XMPP server (prosody) in the background and waits for its port.
# usage: [XMPP_DIR=target/xmpp] [XMPP_PORT=5222] bash stubs/xmpp/start.sh
CFG="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
export XMPP_DIR="${XMPP_DIR:-target/xmpp}" XMPP_PORT="${XMPP_PORT:-5222}"
if (exec 3<>"/dev/tcp/127.0.0.1/$XMPP_PORT") 2>/dev/null; then
  echo "port $XMPP_PORT is already in use"; exit 1; fi
mkdir -p "$XMPP_DIR/data" "$XMPP_DIR/certs"
XMPP_DIR="$(cd "$XMPP_DIR" && pwd)"                # prosody reads relative paths from other folders
prosody --config "$CFG" -F > "$XMPP_DIR/prosody.log" 2>&1 &
P=$!
echo $P > "$XMPP_DIR/fg.pid"
for i in $(seq 1 100); do
  if (exec 3<>"/dev/tcp/127.0.0.1/$XMPP_PORT") 2>/dev/null; then echo "prosody up on $XMPP_PORT (pid $P)"; exit 0; fi
  sleep 0.1
done
echo "prosody did not open port $XMPP_PORT in 10 s:"; cat "$XMPP_DIR/prosody.log"; kill -KILL $P; rm -f "$XMPP_DIR/fg.pid"; exit 1
