// Stand-in for the translator web service that Translation calls: its token endpoint and its
// Translate endpoint, on loopback, for the tests and the start command only. No served package
// translates Malay, so its answer is the asked text marked with the target language.
package com.norvelin.malayenglishtranslator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TranslatorServer {
	private final HttpServer server;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet ();

	/** Listens on the given loopback port, or on a free one for 0. */
	public TranslatorServer ( int port ) throws IOException {
		server = HttpServer.create ( new InetSocketAddress ( InetAddress.getLoopbackAddress (), port ), 0 );
		server.createContext ( "/", this::handle );
		server.start ();
	}

	public int port () {
		return server.getAddress ().getPort ();
	}

	/** What goes before the service's URLs to send them here. */
	public String prefix () {
		return "http://" + server.getAddress ().getHostString () + ":" + port () + "/";
	}

	public void stop () {
		server.stop ( 0 );
	}

	private void handle ( HttpExchange exchange ) throws IOException {
		String path = exchange.getRequestURI ().getPath ();
		String body = "";
		int status = 404;
		exchange.getRequestBody ().readAllBytes ();
		if (path.endsWith ( "/sts/v1.0/issueToken" ) && exchange.getRequestMethod ().equals ( "POST" )) {
			String key = exchange.getRequestHeaders ().getFirst ( "Ocp-Apim-Subscription-Key" );
			// Any non-empty key gets a token here, while the real token endpoint answers 401 to a
			// key it does not recognise.
			status = key == null || key.isEmpty () ? 401 : 200;
			if (status == 200) {
				body = UUID.randomUUID ().toString ();
				tokens.add ( body );
			}
		} else if (path.endsWith ( "/v2/http.svc/Translate" ) && exchange.getRequestMethod ().equals ( "GET" )) {
			Map<String, String> query = query ( exchange.getRequestURI ().getRawQuery () );
			String appid = query.getOrDefault ( "appid", "" ), text = query.get ( "text" ), to = query.get ( "to" );
			// Tokens issued here never expire and stay valid until the server stops, unlike the
			// real service's, which run out after a short time.
			if (!appid.startsWith ( "Bearer " ) || !tokens.contains ( appid.substring ( 7 ) ))
				status = 401;
			else if (text == null || text.isEmpty () || to == null || to.isEmpty ())
				status = 400;
			else {
				status = 200;
				body = "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">"
						+ escape ( "[" + to + "] " + text ) + "</string>";
			}
		}
		byte[] bytes = body.getBytes ( StandardCharsets.UTF_8 );
		exchange.sendResponseHeaders ( status, bytes.length == 0 ? -1 : bytes.length );
		try (OutputStream out = exchange.getResponseBody ()) {
			out.write ( bytes );
		}
	}

	private static Map<String, String> query ( String raw ) {
		Map<String, String> query = new HashMap<> ();
		for (String pair : raw == null ? new String[0] : raw.split ( "&" )) {
			int eq = pair.indexOf ( '=' );
			if (eq > 0)
				query.put ( pair.substring ( 0, eq ), URLDecoder.decode ( pair.substring ( eq + 1 ), StandardCharsets.UTF_8 ) );
		}
		return query;
	}

	private static String escape ( String text ) {
		return text.replace ( "&", "&amp;" ).replace ( "<", "&lt;" ).replace ( ">", "&gt;" )
				.replace ( "\"", "&quot;" ).replace ( "'", "&#39;" );
	}
}
