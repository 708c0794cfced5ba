#!/usr/bin/env bash
# Runs an applet in the browser plug-in's stand-in (stubs/src/main/java/stubs/AppletHost.java):
#   stubs/run-applet.sh <applet class> <params file>
# The params file holds the page's <param> values as key=value, and codebase=<URL of the page>.
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
jar="$top/001_applet/target/webmanagement-applets-1.0-SNAPSHOT.jar"
[ -f "$jar" ] || mvn -q -B -f "$top/pom.xml" package -DskipTests
exec java --limit-modules java.se,jdk.httpserver -cp "$jar:$top/001_applet/target/lib/*" stubs.AppletHost "$@"
