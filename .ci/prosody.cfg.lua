-- Prosody for the app's XMPP tests and tries (started by .ci/prosody): loopback only, no TLS
-- certificates, PLAIN login allowed. Data and log go to $PROSODY_DIR.
run_as_root = true
data_path = ENV_PROSODY_DIR .. "/data"
pidfile = ENV_PROSODY_DIR .. "/prosody.pid"
log = { info = ENV_PROSODY_DIR .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster", "saslauth", "disco", "vcard", "ping", "posix" }
modules_disabled = { "s2s" }
authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
certificates = ENV_PROSODY_DIR .. "/certs"

-- The CUSTOM accounts of the tests, and the host that the PREDEFINED account
-- reaches through the tests' hosts file (GOOGLE and FACEBOOK go to stubs/xmpp/ChatServer).
VirtualHost "localhost"
VirtualHost "xmpp.provider.example"
