/*
 * Checks BaseService against the stub server that StubServerRule starts for each test. GET and
 * POST requests that send the same form must read the same records. A refusal from the server and
 * a server that cannot be reached must both turn into an AppException with a readable message.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.exception.AppException;
import app.model.ApiResponse;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The form includes appRegKey with a null value, so the request code must cope with a null
     * entry.
     */
    private Map<String, String> login(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("loginId", "ada@example.com");
        params.put("password", password);
        params.put("appRegKey", null);
        return params;
    }

    @Test
    public void getAndPostCarryTheFormAndReadTheRecords() {
        BaseService service = new BaseService(context);
        // The same sign-in form goes to the same two codes, once by GET and once by POST.
        ApiResponse viaGet = service.getRequest(login("secret1"), "a1002", "s1001");
        ApiResponse viaPost = service.postRequest(login("secret1"), "a1002", "s1001");

        assertEquals("Y", viaGet.getRecords().getRecord(0).get("result"));
        // Both methods must produce an equal first record.
        assertEquals(viaGet.getRecords().get(0), viaPost.getRecords().get(0));
        // The person record is a ~-separated string, here starting with the seed user 101.
        assertTrue(viaPost.getRecords().getRecord(0).get("personRecord").startsWith("101~"));
    }

    @Test
    public void aRefusalCarriesTheServersMessage() {
        try {
            // An empty form to a1022/s9999 is refused, and the exception carries the server's own
            // text.
            new BaseService(context).request(new HashMap<>(), "a1022", "s9999");
            // Reached only if no exception was thrown.
            fail();
        } catch (AppException e) {
            assertEquals("The server does not offer a1022/s9999.", e.getMessage());
        }
    }

    @Test
    public void anUnreachableServerIsAnAppException() {
        // With the server stopped, the connection itself fails, and that too must come out as an
        // AppException.
        rule.server.stop();
        try {
            new BaseService(context).request(login("secret1"), "a1002", "s1001");
            fail();
        } catch (AppException e) {
            assertEquals("Could not reach the server. Please check your internet connection and try again.", e.getMessage());
        }
    }
}
