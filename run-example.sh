#!/usr/bin/env bash
# Starts the plugin in the example host on a script file: run-example.sh SCRIPT_FILE
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.telnovik.ubase.example.ExampleHost "$@"
