#!/usr/bin/env bash
# Starts the Google stand-in (stubs/java/standin/GoogleServer.java) in the background on
# 127.0.0.1:443 (or the port given second) over the data folder given first (default: data/ beside
# this script). Makes, if missing, a self-signed key store for www.googleapis.com and
# www.google.com and a trust store of its certificate; the program's JVM then needs
#   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=/tmp/datakeep-stubs/google-trust.jks
#   -Djavax.net.ssl.trustStorePassword=changeit
set -e
here=$(cd "$(dirname "$0")" && pwd)
main=$(cd "$here/../.." && pwd)
state=/tmp/datakeep-stubs
data=$(cd "${1:-$here/data}" && pwd)
port=${2:-443}
mkdir -p $state
if [ ! -f $state/google-key.jks ] || [ ! -f $state/google-trust.jks ]; then
	rm -f $state/google-key.jks $state/google-trust.jks
	keytool -genkeypair -alias google -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.googleapis.com \
		-ext SAN=DNS:www.googleapis.com,DNS:www.google.com,IP:127.0.0.1 \
		-keystore $state/google-key.jks -storepass changeit -keypass changeit
	keytool -exportcert -rfc -alias google -keystore $state/google-key.jks -storepass changeit -file $state/google.crt
	keytool -importcert -noprompt -alias google -file $state/google.crt -keystore $state/google-trust.jks -storepass changeit
fi
cd $main
[ -f target/classes/standin/GoogleServer.class ] || mvn -q -B compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=$state/google-cp.txt
if [ -f $state/google.pid ]; then kill $(cat $state/google.pid) 2>/dev/null && sleep 1 || true; fi
rm -f $state/google.log
nohup java -Djavax.net.ssl.keyStore=$state/google-key.jks -Djavax.net.ssl.keyStorePassword=changeit \
	-cp target/classes:$(cat $state/google-cp.txt) standin.GoogleServer $port "$data" > $state/google.log 2>&1 &
echo $! > $state/google.pid
for i in $(seq 50); do grep -q "stand-in on" $state/google.log 2>/dev/null && exit 0; sleep 0.2; done
cat $state/google.log; exit 1
