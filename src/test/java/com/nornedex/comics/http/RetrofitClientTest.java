/*
 * Sends a request through the app's RetrofitClient to a route added to StubServer. The route
 * checks the signature, records the query the client built, and answers with a catalogue comic in
 * the app's response shape. The tests then check the common parameters added, that the token joins
 * the signed parameters once logged in, and that the reply parses into ApiDataResponse. The route
 * handler is static, so it hands its findings to the tests through static fields.
 */
package com.nornedex.comics.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.jalmelio.account.TokenStore;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.http.response.ApiDataResponse;
import com.nornedex.comics.pojo.Comic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Response;
import stub.server.Catalogue;
import stub.server.Request;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    /** The last request that reached the test's route, with whether its sign checked out. */
    private static Map<String, String> received;
    /**
     * Set by answer(), which runs before execute() returns, so the test reads it afterwards.
     */
    private static boolean signOk;

    /**
     * Starts the server and adds the test route once per sandbox.
     */
    private static void serve() {
        StubServer server = StubServer.start();
        try {
            // A route that already exists makes route throw IllegalArgumentException, which is
            // taken to mean an earlier test has registered it.
            server.route("/test/comics", RetrofitClientTest::answer);
        } catch (IllegalArgumentException alreadyServed) {
            // the same sandbox's server from an earlier test
        }
    }

    private static Object answer(Request request) throws Exception {
        // A TreeMap orders the parameters by key, the order the signed string is built in.
        received = new TreeMap<>(request.params);
        // The sign is taken out before joining, so it never signs itself.
        String sign = received.remove("sign");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> p : received.entrySet()) {
            // Joins as key=value with & and no encoding. For example, {b=2, a=1, sign=s} becomes
            // "a=1&b=2".
            query.append(query.length() == 0 ? "" : "&").append(p.getKey()).append('=').append(p.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(ComicsUrls.getKeyOne().getBytes("UTF-8"), "HmacSHA1"));
        // The HMAC-SHA1 of that string, keyed by getKeyOne's UTF-8 bytes and Base64-encoded on one
        // line, must equal the sent sign.
        signOk = Base64.encodeToString(mac.doFinal(query.toString().getBytes("UTF-8")), Base64.NO_WRAP).equals(sign);
        Catalogue.Comic comic = Catalogue.get().comic(request.param("id"));
        // Wraps the comic as code 200 with data holding a one-item list and a meta block, the
        // shape ApiDataResponse parses.
        return StubServer.json("code", 200, "data", StubServer.json(
                "list", Collections.singletonList(comic), "meta", StubServer.json("next", "")));
    }

    @Test
    public void signedRequestReachesTheStandInAndComesBackAsTheAppsResponse() throws Exception {
        serve();
        Response<ApiDataResponse> response = RetrofitClient.getInstance().create(ApiService2.class)
                .fetchDataById(ComicsUrls.getToolsBaseUrl() + "test/comics", 1004).execute();

        assertTrue(signOk);
        assertEquals("com.nornedex.comics", received.get("package"));
        assertNotNull(received.get("timestamp"));
        // Expects mobileInfo to carry a JSON object.
        assertTrue(received.get("mobileInfo").startsWith("{"));
        assertNull(received.get("token"));

        ApiDataResponse body = response.body();
        assertEquals(200, body.code);
        Comic comic = body.data.list.get(0);
        assertEquals("夏日告白", comic.title);
        assertEquals("南栀", comic.author.nickname);
        assertEquals("", comic.history.url);
        // The catalogue's comic 1004 comes back with its 4 chapters parsed.
        assertEquals(4, comic.chapters.size());
        // The cover URL from the parsed comic is fetched through the same client and must answer
        // 200.
        assertEquals(200, RetrofitClient.getInstance().create(ImageFetch.class).get(comic.cover).execute().code());
    }

    @Test
    public void loggedInRequestsCarryTheTokenUnderTheSign() throws Exception {
        serve();
        TokenStore.saveToken("t-42");
        RetrofitClient.getInstance().create(ApiService2.class)
                .fetchDataById(ComicsUrls.getToolsBaseUrl() + "test/comics", 1001).execute();

        // The token is sent as an ordinary parameter, before the handler removes the sign.
        assertEquals("t-42", received.get("token"));
        // The handler strips only the sign, so the checked signature also covers the token.
        assertTrue(signOk);
    }

    /** A plain GET of a picture through the same client. */
    interface ImageFetch {
        @retrofit2.http.GET
        retrofit2.Call<okhttp3.ResponseBody> get(@retrofit2.http.Url String url);
    }
}
