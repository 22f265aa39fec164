/*
 * Exercises the shared OKHttpUtils singleton against a MarketServer over stubs/catalog and against
 * OkHttp's MockWebServer. It covers GETs of text, bodies and raw responses, POSTs of JSON and
 * forms with headers, and null results once the server is gone. It also covers release of the
 * client and the MHttpDns lookup chain. setUp calls initNetTools(null) before every test because
 * one test releases the singleton's client.
 */
package com.drarelin.market.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.collection.ArrayMap;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.MarketServer;

public class OKHttpUtilsTest {
    private final OKHttpUtils http = OKHttpUtils.getIns();
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        http.initNetTools(null);
        server = new MarketServer(0, new File("stubs/catalog"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestsReachTheServer() throws Exception {
        assertTrue(http.getUrlStr(server.url() + "/list").contains("\"packageName\":\"com.example.notes\""));
        byte[] apk = Files.readAllBytes(new File("stubs/catalog/notes.apk").toPath());
        // Two download paths must return exactly the bytes of the file on disk.
        assertArrayEquals(apk, http.getUrlBoby(server.url() + "/notes.apk").bytes());
        assertArrayEquals(apk, http.getResponseBody(server.url() + "/notes.apk", null).bytes());
        // pUrl returns the response itself, so a missing file shows as code 404 rather than null.
        assertEquals(404, http.pUrl(server.url() + "/missing.apk").code());
        // The server answers a JSON post to /installed with the element count, 2, and keeps the
        // body verbatim for installed().
        assertEquals("{\"received\":2}", http.getJsonUrlStr(server.url() + "/installed", "[{\"a\":1},{\"b\":2}]"));
        assertEquals("[{\"a\":1},{\"b\":2}]", server.installed());
    }

    @Test
    public void headersAndFormAreSent() throws Exception {
        try (MockWebServer mock = new MockWebServer()) {
            // Responses are served in queue order: "one" to the GET, "two" to the POST.
            mock.enqueue(new MockResponse().setBody("one"));
            mock.enqueue(new MockResponse().setBody("two"));
            assertEquals("one", http.getUrlStr(mock.url("/a").toString(), Collections.singletonMap("X-Box", "tv")));
            // takeRequest returns recorded requests in arrival order.
            assertEquals("tv", mock.takeRequest().getHeader("X-Box"));
            ArrayMap<String, String> headers = new ArrayMap<>();
            headers.put("X-Box", "tv2");
            ArrayMap<String, String> form = new ArrayMap<>();
            form.put("name", "a b&c");
            assertEquals("two", http.getJsonUrlStr(mock.url("/b").toString(), headers, form));
            RecordedRequest post = mock.takeRequest();
            assertEquals("POST", post.getMethod());
            assertEquals("tv2", post.getHeader("X-Box"));
            // The form is URL-encoded, so "a b&c" becomes "a%20b%26c" and the ampersand cannot
            // split the field.
            assertEquals("name=a%20b%26c", post.getBody().readUtf8());
        }
    }

    @Test
    public void deadServerOrReleasedClientGivesNull() {
        String url = server.url();
        server.stop();
        // Every call to a dead server yields null instead of throwing.
        assertNull(http.getUrlStr(url + "/list"));
        assertNull(http.getUrlStr(url + "/list", null));
        assertNull(http.getUrlBoby(url + "/notes.apk"));
        assertNull(http.getJsonUrlStr(url + "/installed", "[]"));
        http.release();
        // After release the client is gone.
        assertNull(http.getOhc());
    }

    @Test
    public void dnsLookupGoesThroughTheChain() throws Exception {
        MHttpDns dns = new MHttpDns(null);
        // localhost resolves to a list that includes the loopback address.
        assertTrue(dns.lookup("localhost").contains(InetAddress.getByName("127.0.0.1")));
        // A literal address comes back as itself alone.
        assertEquals(Collections.singletonList(InetAddress.getByName("10.1.2.3")), dns.lookup("10.1.2.3"));
        try {
            // The .invalid domain is reserved and never resolves, so every step of the chain
            // fails.
            dns.lookup("no-such-host.invalid");
            // Thrown inside try, but it is not an UnknownHostException, so it escapes the catch
            // and fails the test.
            throw new AssertionError("resolved a name that nothing knows");
        } catch (UnknownHostException expected) {
        }
    }
}
