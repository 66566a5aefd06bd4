#!/bin/bash
# Makes the backend stand-in's certificate at build time (the pom runs it): a self-signed key for
# the API's host names in keystore.p12 (read by backend.Backend), its certificate in
# truststore.jks (the JVM that runs the app trusts it), and a hosts file that points those names
# at this machine (-Djdk.net.hosts.file). Files that exist are kept.
# Usage: make-cert.sh [OUTPUT_DIR]   (default target/backend; store passwords "changeit")
set -e
out="${1:-target/backend}"
mkdir -p "$out"
if [ ! -f "$out/keystore.p12" ]; then
    rm -f "$out/truststore.jks" "$out/backend.cer"
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=prod.api.example" \
        -ext "SAN=dns:prod.api.example,dns:dev.api.example,dns:localhost,ip:127.0.0.1" \
        -storetype PKCS12 -keystore "$out/keystore.p12" -storepass changeit -keypass changeit
fi
if [ ! -f "$out/truststore.jks" ]; then
    keytool -exportcert -alias backend -keystore "$out/keystore.p12" -storepass changeit -file "$out/backend.cer"
    keytool -importcert -noprompt -alias backend -file "$out/backend.cer" \
        -storetype JKS -keystore "$out/truststore.jks" -storepass changeit
fi
if [ ! -f "$out/hosts" ]; then
    echo "127.0.0.1 prod.api.example dev.api.example localhost" > "$out/hosts"
fi
