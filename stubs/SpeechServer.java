// 替身：代替在线识别服务器，用pocketsphinx识别

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class SpeechServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
		server.createContext("/recognize", exchange -> {
			Process recognizer = new ProcessBuilder("pocketsphinx_continuous", "-infile", "/dev/stdin", "-logfn", "/dev/null").start();
			exchange.getRequestBody().transferTo(recognizer.getOutputStream());
			recognizer.getOutputStream().close();
			byte[] text = recognizer.getInputStream().readAllBytes();
			exchange.sendResponseHeaders(200, text.length);
			exchange.getResponseBody().write(text);
			exchange.close();
		});
		server.createContext("/upload", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println(server.getAddress());
	}
}
