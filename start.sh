#!/bin/sh
# Builds the app and starts it under Robolectric (src/test/java/.../AppLauncher.java) against the ticket
# server replacement on 127.0.0.1: prints the launcher screen's texts and saves target/screen.png.
set -e
cd "$(dirname "$0")"
exec mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "$@"
