#!/bin/bash
# Stops the prosody that start.sh started (by its pid) and waits until it has exited.
# usage: [XMPP_DIR=target/xmpp] bash stubs/xmpp/stop.sh
XMPP_DIR="${XMPP_DIR:-target/xmpp}"
[ -f "$XMPP_DIR/fg.pid" ] || exit 0
P=$(cat "$XMPP_DIR/fg.pid")
kill -TERM "$P" 2>/dev/null
for i in $(seq 1 50); do kill -0 "$P" 2>/dev/null || { rm -f "$XMPP_DIR/fg.pid"; exit 0; }; sleep 0.1; done
echo "prosody $P still running after 5 s, killing"; kill -KILL "$P"; rm -f "$XMPP_DIR/fg.pid"
