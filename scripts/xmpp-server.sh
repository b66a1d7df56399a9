#!/bin/bash
# Throw-away prosody (Debian's package) on 127.0.0.1:15222 for the XMPP tests, no systemd.
# The JID domain "203.0.113.10" that task/ConnectTask writes is only a VirtualHost name here.
# Offline messages are fetched by XEP-0013 (stubs/xmpp/mod_flexible_offline.lua; Debian's prosody-modules has none).
# Accounts are made by in-band registration: the backend replacement makes each user's at register and log in, with its
# token as password; the tests make the other phones' the same way.
# usage: scripts/xmpp-server.sh start|stop
set -e
M=$(cd "$(dirname "$0")/../stubs/xmpp" && pwd)
D=${XMPP_DIR:-$PWD/target/xmpp}
case "$1" in
start)
  mkdir -p "$D/data" "$D/certs"
  cat > "$D/prosody.cfg.lua" <<CFG
run_as_root = true
data_path = "$D/data"
pidfile = "$D/prosody.pid"
certificates = "$D/certs"
plugin_paths = { "$M" }
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
modules_enabled = { "roster", "saslauth", "disco", "ping", "offline", "flexible_offline", "posix", "register", "presence" }
modules_disabled = { "s2s" }
allow_registration = true
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
log = { info = "$D/prosody.log" }
VirtualHost "203.0.113.10"
CFG
  nohup prosody --config "$D/prosody.cfg.lua" -F > "$D/stdout.log" 2>&1 &
  echo $! > "$D/run.pid"
  for i in $(seq 1 20); do
    (echo > /dev/tcp/127.0.0.1/15222) 2>/dev/null && { echo "prosody up (pid $(cat "$D/run.pid"))"; exit 0; }
    sleep 0.5
  done
  echo "prosody did not start; see $D/prosody.log" >&2; exit 1 ;;
stop)
  [ -f "$D/run.pid" ] && kill "$(cat "$D/run.pid")" && rm -f "$D/run.pid" ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
