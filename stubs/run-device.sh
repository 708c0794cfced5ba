#!/usr/bin/env bash
# Starts the device stand-in (stubs/src/main/java/stubs/DeviceStandIn.java) on https://127.0.0.1:8443:
#   stubs/run-device.sh <memory card folder> <user> <password>
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
[ -f "$top/stubs/target/stubs-1.0-SNAPSHOT.jar" ] || mvn -q -B -f "$top/pom.xml" package -DskipTests
# Its certificate goes to stubs/target/device.p12, which stubs/run-applet.sh trusts.
exec java -Ddevice.keystore="$top/stubs/target/device.p12" -cp "$top/stubs/target/stubs-1.0-SNAPSHOT.jar" stubs.DeviceStandIn "$@"
