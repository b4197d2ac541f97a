// Stand-in for an HTTPS connection to the hosted Algolia service: an in-memory HttpURLConnection that
// hands the request to AlgoliaIndexStore and answers synchronously (no socket, no thread).
package app.search;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class AlgoliaConnection extends HttpURLConnection {

    private final ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
    private final Map<String, List<String>> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private InputStream responseStream;

    AlgoliaConnection(URL url) {
        super(url);
    }

    @Override
    public void connect() {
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
    public synchronized OutputStream getOutputStream() throws IOException {
        if (responseStream != null) {
            throw new ProtocolException("Cannot write output after reading input.");
        }
        if (!doOutput) {
            throw new ProtocolException("cannot write to a URLConnection if doOutput=false - call setDoOutput(true)");
        }
        if ("GET".equals(method)) {
            method = "POST"; // as the JDK does
        }
        connected = true;
        return requestBody;
    }

    private synchronized void respond() {
        if (responseStream != null) {
            return;
        }
        connected = true;
        String body = new String(requestBody.toByteArray(), StandardCharsets.UTF_8);
        AlgoliaIndexStore.Reply reply = AlgoliaIndexStore.handle(method, url, body);
        byte[] bytes = reply.json.getBytes(StandardCharsets.UTF_8);
        responseCode = reply.code;
        responseMessage = reply.code < 300 ? (reply.code == 201 ? "Created" : "OK")
                : reply.code == 404 ? "Not Found" : "Bad Request";
        responseHeaders.put("Content-Type", Collections.singletonList("application/json; charset=UTF-8"));
        responseHeaders.put("Content-Length", Collections.singletonList(String.valueOf(bytes.length)));
        responseStream = new ByteArrayInputStream(bytes);
    }

    @Override
    public int getResponseCode() {
        respond();
        return responseCode;
    }

    @Override
    public String getResponseMessage() {
        respond();
        return responseMessage;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        respond();
        if (responseCode == 404 || responseCode == 410) {
            throw new FileNotFoundException(url.toString());
        }
        if (responseCode >= 400) {
            throw new IOException("Server returned HTTP response code: " + responseCode + " for URL: " + url);
        }
        return responseStream; // always the same stream, as the client's drain loop expects
    }

    @Override
    public synchronized InputStream getErrorStream() {
        return responseStream != null && responseCode >= 400 ? responseStream : null;
    }

    @Override
    public String getHeaderField(String name) {
        respond();
        List<String> values = name == null ? null : responseHeaders.get(name.toLowerCase(Locale.ROOT));
        return values == null ? null : values.get(0);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        respond();
        return Collections.unmodifiableMap(responseHeaders);
    }
}
