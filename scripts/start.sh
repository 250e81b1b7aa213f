#!/usr/bin/env bash
# Starts one component of the app through the launcher (launcher/launcher/Launcher.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >/dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" launcher.Launcher "$@"
