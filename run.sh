#!/usr/bin/env bash
# Starts the app: the API stand-in server (stubs/api_server.py) on its seed data, Omnilife under
# Robolectric pointed at it; prints what the home screen shows, then stops the server.
set -e
cd "$(dirname "$0")"
mvn -q test -Dtest=StartOmnilife -Dsurefire.failIfNoSpecifiedTests=false
