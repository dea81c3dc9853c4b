#!/usr/bin/env bash
# Starts the whole service on this machine: MariaDB with the schema, the cinema platform stand-in
# (stubs/cinemaplatform, port 8090, the settings' shedule_url, sign_key_url and cinema_goods_url),
# then the web app with `mvn jetty:run` on http://localhost:8080/. Both JVMs run on GMT+08:00, the zone
# the domain classes format their dates in.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup-db.sh
mvn -B -q -ntp compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -Duser.timezone=GMT+08:00 -cp "target/classes:$(cat target/classpath.txt)" cinemaplatform.CinemaPlatformStub \
  stubs/cinemaplatform/platform-data.json 8090 > target/cinema-platform.log 2>&1 &
trap 'kill $! 2>/dev/null' EXIT
MAVEN_OPTS="${MAVEN_OPTS:-} -Duser.timezone=GMT+08:00" mvn -B -ntp jetty:run
