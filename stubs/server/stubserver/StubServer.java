/*
 * Stand-in for the two servers this SDK talks to and that cannot be had here: the channel's
 * platform server (PlatformApi, under /sdk/) and the aggregator server (AggregatorApi, under
 * /xg/). One JDK http server, in memory; every answer is computed from the requests it got.
 * Tests start it in-process on a free port; ExampleHostRun starts it for the example host.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StubServer {
    private final HttpServer http;
    public final PlatformApi platform;
    public final AggregatorApi aggregator;

    private StubServer(HttpServer http) {
        this.http = http;
        platform = new PlatformApi();
        aggregator = new AggregatorApi();
        platform.register(http, "/sdk/");
        aggregator.register(http, "/xg/");
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String platformUrl() {
        return "http://127.0.0.1:" + port() + "/sdk/";
    }

    public String aggregatorUrl() {
        return "http://127.0.0.1:" + port() + "/xg/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stub servers: " + server.platformUrl() + " " + server.aggregatorUrl());
    }
}
