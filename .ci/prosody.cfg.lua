-- The chat's XMPP server for runs and tests, started by .ci/xmpp.sh (which sets XMPP_DIR and
-- XMPP_PORT): loopback only, no TLS, accounts and rosters in memory, so each start begins empty.
-- In-band registration is on: the app's client creates its account on its first connect, with
-- the xmpp_user/xmpp_password the server replacement's login answer carries.
run_as_root = true
pidfile = os.getenv("XMPP_DIR") .. "/prosody.pid"
data_path = os.getenv("XMPP_DIR")
certificates = os.getenv("XMPP_DIR")
log = { info = os.getenv("XMPP_DIR") .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("XMPP_PORT")) }
c2s_direct_tls_ports = {}
legacy_ssl_ports = {}
s2s_ports = {}
modules_enabled = { "roster", "saslauth", "disco", "register", "offline", "lastactivity", "ping", "posix" }
modules_disabled = { "s2s", "tls" }
storage = "memory"
authentication = "internal_hashed"
c2s_require_encryption = false
allow_registration = true

VirtualHost "chat.wellness.example"
