#!/usr/bin/env bash
# Starts the app under Robolectric against the stand-in server and runs the given steps, e.g.
#   ./run-app.sh 'click:Live TV; wait:2000; shot:live'
# Screenshots and view dumps go to target/app-run/. More options: src/test/java/com/tv/za/van/vip/LaunchApp.java
set -euo pipefail
cd "$(dirname "$0")"
exec mvn -q -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -Dapp.script="${1:-}" "${@:2}"
