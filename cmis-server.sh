#!/usr/bin/env bash
# Starts Apache Chemistry's OpenCMIS InMemory server on 127.0.0.1, port $CMIS_PORT (default 8089), unless it
# answers already, and waits until it answers. Maven fetches the war, Jetty's runner and the APIs that Java 17 lacks.
# The server runs on in the background; its log and pid are in target/cmis-server.
set -euo pipefail
cd "$(dirname "$0")"
port=${CMIS_PORT:-8089}
url=http://127.0.0.1:$port/inmemory/browser
dir=target/cmis-server
answers() { curl -sf -u admin:admin -o /dev/null "$url"; }
answers && { echo "CMIS server answers at $url"; exit 0; }

mkdir -p "$dir"
fetch() { # group:artifact:version[:type] -> path of the file
  IFS=: read -r group name version type <<< "$1"
  local file=$dir/$name-$version.${type:-jar}
  [ -f "$file" ] || mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy -Dartifact="$1" -DoutputDirectory="$dir" >&2
  echo "$file"
}
war=$(fetch org.apache.chemistry.opencmis:chemistry-opencmis-server-inmemory:1.1.0:war)
runner=$(fetch org.eclipse.jetty:jetty-runner:9.4.53.v20231009)
apis=()
for api in javax.xml.ws:jaxws-api:2.3.1 javax.jws:jsr181-api:1.0-MR1 javax.xml.bind:jaxb-api:2.3.1 \
    javax.annotation:javax.annotation-api:1.3.2 javax.xml.soap:javax.xml.soap-api:1.4.0 javax.activation:activation:1.1.1; do
  apis+=(--jar "$(fetch "$api")")
done

setsid nohup java --add-opens java.base/java.lang=ALL-UNNAMED \
  -Dorg.eclipse.jetty.util.log.class=org.eclipse.jetty.util.log.StdErrLog \
  -jar "$runner" --host 127.0.0.1 --port "$port" "${apis[@]}" --path /inmemory "$war" \
  > "$dir/server.log" 2>&1 < /dev/null &
echo $! > "$dir/pid"

for _ in $(seq 120); do
  answers && { echo "CMIS server started at $url"; exit 0; }
  kill -0 "$(cat "$dir/pid")" 2>/dev/null || break
  sleep 1
done
echo "CMIS server did not answer at $url; see $dir/server.log" >&2
exit 1
