#!/usr/bin/env bash
# Starts every stand-in on this machine: the IMAP stand-in (imap/) and the Google stand-in
# (google/, which needs the compiled classes, so the project is built first).
set -e
here=$(cd "$(dirname "$0")" && pwd)
cd "$here/.."
bash "$here/imap/start.sh"
mvn -q -B compile
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
# The Google stand-in serves a copy of the sample data, to which tests add their own accounts.
mkdir -p /tmp/datakeep-stubs/google-data
cp -r "$here/google/data/." /tmp/datakeep-stubs/google-data/
bash "$here/google/start.sh" /tmp/datakeep-stubs/google-data
