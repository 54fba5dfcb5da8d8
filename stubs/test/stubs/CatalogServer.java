/*
 * Stand-in for the catalog server of other apps, which can't be had here: GET /exit_3/<n> answers
 * {"data":[...]} with at most n apps of apps.json beside this file. Run it with
 * `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.CatalogServer -Dexec.args=8080`.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class CatalogServer {

    /**
     * Serves on the loopback address at that port; port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/exit_3/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                byte[] body;
                try {
                    int most = Integer.parseInt(exchange.getRequestURI().getPath().substring("/exit_3/".length()));
                    JSONArray apps = new JSONObject(read("apps.json")).getJSONArray("data");
                    JSONArray data = new JSONArray();
                    for (int i = 0; i < Math.min(most, apps.length()); i++)
                        data.put(apps.get(i));
                    body = new JSONObject().put("data", data).toString().getBytes("UTF-8");
                } catch (NumberFormatException | JSONException e) {
                    status = 400;
                    body = e.toString().getBytes("UTF-8");
                }
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }

    private static String read(String name) throws IOException {
        InputStream in = CatalogServer.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Catalog server on http://localhost:" + args[0] + "/");
    }
}
