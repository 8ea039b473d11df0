#!/usr/bin/env bash
# The start: builds if needed, starts the stand-in API server on 127.0.0.1 and runs the app in Robolectric,
# reading driver commands (see README) from standard input. Usage: ./run.sh [PORT]   (default 8022)
set -e
cd "$(dirname "$0")"
PORT=${1:-8022}
if [ ! -f target/test-classes/www/haimeng/com/greedyghost/StartDriver.class ] || \
   [ -n "$(find src stubs pom.xml -newer target/test-classes/www/haimeng/com/greedyghost/StartDriver.class -print -quit)" ]; then
  mvn -q -B test-compile </dev/null >&2
fi
[ -f target/cp.txt ] && [ target/cp.txt -nt pom.xml ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt </dev/null >&2
CP=target/test-classes:target/classes:$(cat target/cp.txt)
java -cp target/classes server.Server "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
sleep 1
java --add-opens java.base/java.io=ALL-UNNAMED -Dgreedyghost.api="http://127.0.0.1:$PORT/" -Drobolectric.usePreinstrumentedJars=false \
  -cp "$CP" www.haimeng.com.greedyghost.StartDriver
