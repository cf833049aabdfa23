#!/usr/bin/env bash
# Starts the stand-ins, then the program (ActivationFrame) with the JVM pointed at them.
set -e
here=$(cd "$(dirname "$0")" && pwd)
bash "$here/start.sh"
cd "$here/.."
exec java -Djdk.net.hosts.file="$here/hosts" -Dmail.imaps.ssl.trust='*' \
	-Djavax.net.ssl.trustStore=/tmp/datakeep-stubs/google-trust.jks -Djavax.net.ssl.trustStorePassword=changeit \
	-cp "target/classes:$(cat target/classpath.txt)" ActivationFrame
