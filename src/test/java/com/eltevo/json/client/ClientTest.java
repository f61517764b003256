/*
 * Exercises the shared Client against PortalServer at AppContext.baseUrl. The tests cover parsed
 * envelope results and how unknown methods, HTTP errors and unreachable hosts are classed as
 * failures. They also cover login-style answers that are read without the envelope. Every test
 * sends real requests through the client taken from the AppContext singleton, so a failed call
 * must leave that client usable for the next one.
 */
package com.eltevo.json.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltevo.context.AppContext;
import com.eltevo.moudle.CheckUpdateVersionRequest;
import com.eltevo.moudle.CheckUpdateVersionResponse;
import com.eltevo.moudle.FailResponse;
import com.eltevo.moudle.GetTodayWeatherRequest;
import com.eltevo.moudle.GetTodayWeatherResponse;
import com.eltevo.moudle.Response;
import com.eltevo.moudle.ThirdBinDingPhoneRequest;
import com.eltevo.moudle.ThirdBinDingPhoneResponse;
import com.eltevo.moudle.UserRegisterRequest;
import com.eltevo.stub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    /**
     * The client comes from the app's singleton context rather than being built here.
     */
    private final Client client = AppContext.getInstance().getClient();

    @Test
    public void envelopeResultsAreParsedAndAnErrorCodeFails() throws Exception {
        GetTodayWeatherResponse weather = (GetTodayWeatherResponse) client.sendRequestPost(new GetTodayWeatherRequest());
        // The expected value is read from PortalServer's own weather object, so the test stays
        // valid if that data changes.
        assertEquals(PortalServer.weather.getString("MaxTemperature"), weather.getMaxTemperature());

        // Appending an entry to the server's release list before the request shows that the
        // content list is parsed from the live response; the entry stays in the static list for
        // later tests in the same JVM.
        PortalServer.release.getJSONArray("AppUpdateContentList").put(new org.json.JSONObject().put("UpdateContent", "新功能"));
        CheckUpdateVersionResponse update = (CheckUpdateVersionResponse) client.sendRequestPost(new CheckUpdateVersionRequest());
        assertEquals("新功能", update.getAppUpdateContentList().get(0).getContent());

        // Overriding only getMethod sends a method name the server does not know; the client
        // returns a FailResponse of type BAD_PORT instead of throwing.
        Response unknown = client.sendRequestPost(new GetTodayWeatherRequest() {
            @Override
            public String getMethod() {
                return "NoSuchMethod";
            }
        });
        assertEquals(FailResponse.FailType.BAD_PORT, ((FailResponse) unknown).getFailType());
    }

    @Test
    public void aRequestAfterAnHttpErrorStillGetsThrough() {
        GetTodayWeatherRequest missing = new GetTodayWeatherRequest() {
            @Override
            public String toURL() {
                // Replacing the /WebService/ segment points at a path the server does not serve,
                // which gives an HTTP error rather than a refused connection.
                return AppContext.baseUrl.replace("/WebService/", "/missing/");
            }
        };
        // GET and POST both map the HTTP error to NETERROR; the third call then proves the client
        // still reaches the server afterwards.
        assertEquals(FailResponse.FailType.NETERROR, ((FailResponse) client.sendRequestGet(missing)).getFailType());
        assertEquals(FailResponse.FailType.NETERROR, ((FailResponse) client.sendRequestPost(missing)).getFailType());
        assertTrue(client.sendRequestPost(new GetTodayWeatherRequest()) instanceof GetTodayWeatherResponse);
    }

    @Test
    public void loginApiAnswersAreReadWithoutTheEnvelope() {
        HashMap<String, String> user = new HashMap<>();
        user.put("username", "13800000000");
        // The register call's result is not checked; it is sent with this username and psd before
        // the bind requests.
        user.put("psd", "e10adc3949ba59abbe56e057f20f883e");
        UserRegisterRequest register = new UserRegisterRequest();
        register.setParameters(user);
        client.sendRequestGet(register);

        // The same map is reused, so the bind requests carry username, psd and causerid; the
        // status is 0 with the registered psd and 1 once psd is changed to "wrong".
        user.put("causerid", "ali-1");
        ThirdBinDingPhoneRequest bind = new ThirdBinDingPhoneRequest();
        bind.setParameters(user);
        assertEquals(0, ((ThirdBinDingPhoneResponse) client.sendRequestGet(bind)).getStatus());
        user.put("psd", "wrong");
        ThirdBinDingPhoneRequest wrong = new ThirdBinDingPhoneRequest();
        wrong.setParameters(user);
        assertEquals(1, ((ThirdBinDingPhoneResponse) client.sendRequestGet(wrong)).getStatus());
    }

    @Test
    public void aServerThatIsNotThereIsNoNetwork() throws Exception {
        String base = AppContext.baseUrl;
        int port;
        // Binding port 0 lets the OS pick a free port, and closing the socket leaves nothing
        // listening there, so the client's connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // baseUrl is static and shared by every test, so the finally block puts it back.
        AppContext.baseUrl = "http://127.0.0.1:" + port + "/WebService/";
        try {
            Response r = client.sendRequestPost(new GetTodayWeatherRequest());
            assertTrue(r instanceof FailResponse);
            // A refused connection is classed NET_UNABLE, distinct from the NETERROR of an HTTP
            // error.
            assertEquals(FailResponse.FailType.NET_UNABLE, ((FailResponse) r).getFailType());
        } finally {
            AppContext.baseUrl = base;
        }
    }
}
