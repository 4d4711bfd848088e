-- Prosody 0.12 config for the app's local runs and tests: the XMPP server that the chat account logs in to.
-- Started by start.sh (prosody --config <this file> -F); ENV_NAME reads the environment variable NAME.
local base = ENV_XMPP_DIR or "target/xmpp"   -- start.sh makes it, with data/ and certs/

run_as_root = true
pidfile = base .. "/prosody.pid"
data_path = base .. "/data"
certificates = base .. "/certs"
storage = "memory"                          -- accounts live until the server stops
log = { { levels = { min = "info" }, to = "console" } }

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) or 5222 }
c2s_direct_tls_ports = { }
s2s_ports = { }

modules_enabled = { "posix"; "saslauth"; "roster"; "disco"; "register"; "vcard"; "ping" }
modules_disabled = { "s2s" }

allow_registration = true                   -- the app server stand-in registers users in-band
c2s_require_encryption = false              -- no TLS here
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

VirtualHost "messaging.example"
