#!/bin/bash
# Starts the app outside `mvn test`: compiles, then runs stubs/Launch.kt (the device stand-in) with
# the engine stand-in loaded, and prints what the screen shows.
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile
exec java -Drobolectric.usePreinstrumentedJars=false -Danvil.native.path="$PWD/target/native/libanvil.so" "$@" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" app.anvil.stub.Launch
