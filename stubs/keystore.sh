#!/bin/sh
# Makes the key store of the stand-in (stubs/src/de/taltero/stubs/StubServer.java): a self-signed
# key pair for the three server names that the app calls. The test JVM uses the same file as its
# trust store. The key store is not committed; the build makes it.
# Usage: sh stubs/keystore.sh [target file]   (default target/stubs.p12, password changeit)
set -e
out="${1:-target/stubs.p12}"
mkdir -p "$(dirname "$out")"
rm -f "$out"
keytool -genkeypair -noprompt -alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=trivia-host.example" \
  -ext SAN=dns:trivia-host.example,dns:quizdata.example,dns:report.example \
  -storetype PKCS12 -keystore "$out" -storepass changeit -keypass changeit
