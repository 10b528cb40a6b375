#!/bin/sh
# Start script written for this project: starts the stand-in for the design web server
# (webserver.DesignServer, designs kept in target/shop/Voronoi/NAME/) in the background, then the
# sketch with the JVM's HTTP proxy pointed at it and the stand-in for the desktop's URL opener
# (stubs/bin/gnome-open, downloads into downloads/) first on the PATH. The server stops
# when the sketch ends. Port: $VORONOI_PORT, default 8377.
cd "$(dirname "$0")/.." || exit 1
PORT=${VORONOI_PORT:-8377}
mvn -B -q compile || exit 1
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
CP=$(cat target/classpath.txt)
java -cp target/classes webserver.DesignServer "$PORT" target/shop &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
trap 'exit 130' INT TERM
PATH="$PWD/stubs/bin:$PATH" http_proxy="http://127.0.0.1:$PORT" \
	VORONOI_DOWNLOADS="$PWD/downloads" \
	java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "target/classes:$CP" \
	HeroDesignVoronoiGenerator
