// Stand-in for the hosted Algolia search service (https://<appId>-dsn.algolia.net, <appId>.algolia.net,
// <appId>-N.algolianet.com), which can't be reached here: a JVM-wide URLStreamHandlerFactory that answers
// the REST calls of the real Android client (com.algolia:algoliasearch-android) from an in-memory index.
package app.search;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.util.Locale;

public final class AlgoliaStandIn {

    private static final String PROBE_URL = "https://standin-dsn.algolia.net/1/standin/reset";

    private static boolean attempted;

    private AlgoliaStandIn() {
    }

    /**
     * Installs the stand-in as the JVM's URLStreamHandlerFactory (once; safe to call again, from any
     * class loader). Returns true when Algolia hosts are answered by a stand-in, whichever class loader
     * installed it first; false when some other factory was there before.
     */
    public static synchronized boolean install() {
        if (!attempted) {
            attempted = true;
            try {
                // made before the factory is set, so they keep the JDK's own handlers (used for loopback)
                URL http = new URL("http://127.0.0.1/");
                URL https = new URL("https://127.0.0.1/");
                URL.setURLStreamHandlerFactory(new Factory(http, https));
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            } catch (Error alreadyDefined) {
                // "factory already defined": the first factory (maybe this class in another class loader) stays
            }
        }
        return isActive();
    }

    /** Whether connections to Algolia hosts are answered by a stand-in (from any class loader). */
    public static boolean isActive() {
        try {
            URLConnection probe = new URL(PROBE_URL).openConnection();
            return probe.getClass().getName().equals(AlgoliaConnection.class.getName());
        } catch (IOException e) {
            return false;
        }
    }

    /** Empties every index of the stand-in that is actually answering (installs it first if needed). */
    public static void reset() {
        if (!install()) {
            AlgoliaIndexStore.clearAll();
            return;
        }
        try {
            // goes through the live factory, so it reaches its store even if it came from another class loader
            HttpURLConnection connection = (HttpURLConnection) new URL(PROBE_URL).openConnection();
            connection.setRequestMethod("POST");
            connection.getResponseCode();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isAlgoliaHost(String host) {
        return host.endsWith("algolia.net") || host.endsWith("algolianet.com");
    }

    private static final class Factory implements URLStreamHandlerFactory {
        private final URL plainHttp;
        private final URL plainHttps;

        Factory(URL plainHttp, URL plainHttps) {
            this.plainHttp = plainHttp;
            this.plainHttps = plainHttps;
        }

        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            if ("http".equals(protocol)) {
                return new Handler(80, plainHttp);
            }
            if ("https".equals(protocol)) {
                return new Handler(443, plainHttps);
            }
            return null; // the JDK's default handler
        }
    }

    private static final class Handler extends URLStreamHandler {
        private final int defaultPort;
        private final URL plain;

        Handler(int defaultPort, URL plain) {
            this.defaultPort = defaultPort;
            this.plain = plain;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            String host = url.getHost() == null ? "" : url.getHost().toLowerCase(Locale.ROOT);
            if (isAlgoliaHost(host)) {
                return new AlgoliaConnection(url);
            }
            if (host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]") || host.equals("::1")) {
                // local test servers keep working through the JDK's handler
                return new URL(plain, url.toExternalForm()).openConnection();
            }
            throw new UnknownHostException(host + ": no network here (only the Algolia stand-in answers)");
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            return openConnection(url);
        }

        @Override
        protected int getDefaultPort() {
            return defaultPort;
        }
    }
}
