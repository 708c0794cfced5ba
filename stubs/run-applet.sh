#!/usr/bin/env bash
# Runs an applet in the browser plug-in's stand-in (stubs/src/main/java/stubs/AppletHost.java):
#   stubs/run-applet.sh <applet class> <params file>
# The params file holds the page's <param> values as key=value, and codebase=<URL of the page>.
# The run has what a Windows PC with the clients installed has: cmd.exe (the stand-in of
# stubs/bin), OS=Windows_NT, the clients' folders and versions, and user.home in a scratch folder.
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
jar="$top/applet/target/webmanagement-applets-1.0-SNAPSHOT.jar"
[ -f "$jar" ] || mvn -q -B -f "$top/pom.xml" package -DskipTests
export PATH="$top/stubs/bin:$PATH" CMD_EXE_ECHO=1
export OS="${OS:-Windows_NT}"
export IPOFFICEADMIN_DIR="${IPOFFICEADMIN_DIR-C:\\Admin\\}" IPOFFICEADMIN_VER="${IPOFFICEADMIN_VER-11.1.3.0}"
export VMPRO_CLIENT_DIR="${VMPRO_CLIENT_DIR-C:\\VoicemailClient}" VMPRO_CLIENT_VER="${VMPRO_CLIENT_VER-11.1.3.0}"
home="$(mktemp -d)/home"
mkdir -p "$home"
# The device's certificate is trusted as the page's user trusts it: the stand-in's, from stubs/run-device.sh.
exec java --limit-modules java.se,jdk.httpserver -Duser.home="$home" \
	-Djavax.net.ssl.trustStore="$top/stubs/target/device.p12" -Djavax.net.ssl.trustStorePassword=standin -cp "$jar:$top/applet/target/lib/*" stubs.AppletHost "$@"
