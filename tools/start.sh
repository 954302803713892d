#!/usr/bin/env bash
# The start: builds the app and runs it from its launcher under Robolectric (start/appstart/AppStart.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -ntp test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  --add-opens java.base/java.net=ALL-UNNAMED -Dgocore.settings=stubs/gocore.properties \
  -Djavax.net.ssl.trustStore=target/accountserver.p12 -Djavax.net.ssl.trustStorePassword=accountserver \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" appstart.AppStart
