// Stand-in for the hosted Algolia search service (https://<appId>-dsn.algolia.net, <appId>.algolia.net,
// <appId>-N.algolianet.com), which can't be reached here: a JVM-wide URLStreamHandlerFactory that answers
// the REST calls of the real Android client (com.algolia:algoliasearch-android) from an in-memory index.
// Tests and tries install it; the app never does.
package app.search;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public final class AlgoliaStandIn {
    private static boolean attempted;

    private AlgoliaStandIn() {
    }

    /**
     * Installs the stand-in as the JVM's URLStreamHandlerFactory, once. Returns true when Algolia hosts
     * are answered by a stand-in, whichever class loader installed it first.
     */
    public static synchronized boolean install() {
        if (!attempted) {
            attempted = true;
            try {
                URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new Handler() : null);
            } catch (Error alreadyDefined) {
                // "factory already defined": the first one (maybe this class in another class loader) stays
            }
        }
        try {
            return new URL("https://standin-dsn.algolia.net/").openConnection().getClass().getName().equals(Connection.class.getName());
        } catch (IOException e) {
            return false;
        }
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (url.getHost().endsWith("algolia.net") || url.getHost().endsWith("algolianet.com")) {
                return new Connection(url);
            }
            // Other http and https hosts fail with UnknownHostException, where the JVM's own
            // handler would connect over the network.
            throw new UnknownHostException(url.getHost() + ": no network here, only the Algolia stand-in answers");
        }
    }

    /** Answers at once from AlgoliaIndexStore; no socket, no thread. */
    private static final class Connection extends HttpURLConnection {
        private final ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
        private InputStream answer;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() {
            // Opens nothing; the request is only handled on the first call to getResponseCode.
            connected = true;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() {
            return requestBody;
        }

        @Override
        public synchronized int getResponseCode() {
            if (answer == null) {
                // The app id and API key headers are never checked, so any credentials get an
                // answer, where Algolia rejects wrong ones with 403.
                AlgoliaIndexStore.Reply reply = AlgoliaIndexStore.handle(method, url.getPath(),
                        new String(requestBody.toByteArray(), StandardCharsets.UTF_8));
                responseCode = reply.code;
                answer = new ByteArrayInputStream(reply.json.getBytes(StandardCharsets.UTF_8));
            }
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (getResponseCode() >= 400) throw new FileNotFoundException(url.toString());
            return answer; // always the same stream, as the client reads it again to drain it
        }

        @Override
        public InputStream getErrorStream() {
            return getResponseCode() >= 400 ? answer : null;
        }
    }
}
