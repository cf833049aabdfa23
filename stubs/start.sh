#!/usr/bin/env bash
# Starts every stand-in on this machine: the IMAP stand-in (imap/) and the Google stand-in
# (google/, which needs the compiled classes, so the project is built first).
set -e
here=$(cd "$(dirname "$0")" && pwd)
cd "$here/.."
bash "$here/imap/start.sh"
mvn -q -o compile 2>/dev/null || mvn -q compile
mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
bash "$here/google/start.sh"
