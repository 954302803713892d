#!/usr/bin/env bash
# Makes the account server stand-in's self-signed TLS key for 127.0.0.1, target/accountserver.p12,
# which the tests and the start trust as their trust store.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
[ -f target/accountserver.p12 ] || keytool -genkeypair -noprompt -keystore target/accountserver.p12 -storetype PKCS12 \
  -storepass accountserver -alias accountserver -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=127.0.0.1 -ext SAN=ip:127.0.0.1,dns:localhost
