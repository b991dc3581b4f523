/*
 * Runs SearchByQueryAutoComplete against a local HttpServer whose /autocomplete handler returns
 * the body each test sets and records the raw query string. The test class is its own callback
 * target and logs each outcome into one list, so a test that makes two calls can check both
 * outcomes in order.
 */
package com.tv.za.van.async;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valbenor.android.vip.R;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search suggestions: the autocomplete GET and its three outcomes. */
@RunWith(RobolectricTestRunner.class)
public class SearchByQueryAutoCompleteTest implements ISearchByQueryAutoComplete {
    private HttpServer server;
    private String body;
    private String query;
    private final List<String> outcome = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which run reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/autocomplete", ex -> {
            query = ex.getRequestURI().getRawQuery();
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(b); }
        });
        server.start();
    }

    @After
    public void stop() { server.stop(0); }

    private void run(String lang) throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // get() blocks until the background work ends, and idling the main looper then delivers
        // the callback.
        new SearchByQueryAutoComplete().execute(this, base, "star wars", "op1", lang).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void suggestionsComeBackInOrder() throws Exception {
        // the app's own resources are loaded
        assertEquals("VIP TV", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        body = "{\"autocomplete\":[\"Star Wars\",\"Star Trek\"]}";
        run("en");
        // The space in "star wars" is sent as a plus sign.
        assertEquals("q=star+wars&operator=op1&lang=en", query);
        assertEquals("[OK:[Star Wars, Star Trek]]", outcome.toString());
    }

    @Test
    public void emptyListAndMissingKeyAreTellApart() throws Exception {
        body = "{\"autocomplete\":[]}";
        // An empty language leaves the lang parameter out of the query.
        run("");
        assertEquals("q=star+wars&operator=op1", query);
        body = "{\"other\":1}";
        run("en");
        // An empty array reports no results, while a body without the autocomplete key reports an
        // error.
        assertEquals("[none, error]", outcome.toString());
    }

    @Override public void searchByQueryAutoCompleteOK(ArrayList<String> results) { outcome.add("OK:" + results); }
    @Override public void searchByQueryAutoCompleteNoResults() { outcome.add("none"); }
    @Override public void searchByQueryAutoCompleteError() { outcome.add("error"); }
}
