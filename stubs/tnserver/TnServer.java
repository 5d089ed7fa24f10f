package tnserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the transaction-number server that UnionpayBilling asks before a payment (a billing
 * service, not rebuilt here). Serves loopback only:
 * GET any path ?upmpID=<product>&deviceID=<id> answers {"eType":"success","transNumber":"..."},
 * the number made of the product, the device id and a running count; a request without upmpID or
 * deviceID answers {"eType":"error"}. Start: java -cp target/classes tnserver.TnServer <port>
 */
public class TnServer
{
	private static final AtomicInteger sCount = new AtomicInteger();

	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", TnServer::handle);
		server.start();
		System.out.println("TnServer listening on " + server.getAddress());
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		String query = exchange.getRequestURI().getRawQuery();
		System.out.println("TnServer request: " + exchange.getRequestURI());
		Map<String, String> params = new HashMap<String, String>();
		if (query != null)
		{
			for (String pair : query.split("&"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String product = params.get("upmpID");
		String device = params.get("deviceID");
		String body;
		if (product == null || product.isEmpty() || device == null || device.isEmpty())
			body = "{\"eType\":\"error\"}";
		else
			body = "{\"eType\":\"success\",\"transNumber\":\"" + product + device + sCount.incrementAndGet() + "\"}";
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
	}
}
