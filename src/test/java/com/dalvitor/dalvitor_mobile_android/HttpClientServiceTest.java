/*
 * Tests the process-wide HttpClientService against an HTTP server started inside the test on a
 * free loopback port before each test. The server's single handler records each request's client
 * port and, per path, a "METHOD token body" line. It then answers from the answers table or with a
 * 404, and sets an X-Auth-Token header on every login answer. The first test drives each request
 * kind and checks that the token from the login answer is sent on later /rest calls. The second
 * checks which exception ExceptionHandlerService.convertAnError makes of each failed answer. setUp
 * must initialize the client and install a token-holding security provider before any call;
 * tearDown stops the server and restores the app's provider.
 */
package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.androidnetworking.error.ANError;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiCoreException;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiServerException;
import com.dalvitor.dalvitor_mobile_android.core.exception.GiUserException;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.GiServerConnectionException;
import com.dalvitor.dalvitor_mobile_android.core.service.http.GiServerResourceNotFoundExcetion;
import com.dalvitor.dalvitor_mobile_android.core.service.http.GiUnauthorizedAccessException;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.SecurityProvider;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityMultimediaDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityMultimediaUploadRequestDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.EntityMultimediaUploadResponseDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.LoginRequestDto;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.UserContextDto;
import com.dalvitor.dalvitor_mobile_android.system.main.entity.EntityMultimediaFileUploadContext;
import com.dalvitor.dalvitor_mobile_android.system.main.service.AuthenticationService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

/** HttpClientService as the app calls it, against a small HTTP server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientServiceTest {
    /**
     * getInstance hands out a process-wide instance, so a security provider set on it outlives the
     * test unless tearDown puts the app's own back.
     */
    private final HttpClientService http = HttpClientService.getInstance();
    /** path -> {status, body}; the last request of each path: "METHOD token body". */
    private final Map<String, String[]> answers = new HashMap<>();
    private final Map<String, String> seen = new HashMap<>();
    /** The client port of each request, which tells a reused connection from a new one. */
    private final List<Integer> ports = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String root;
    /**
     * Storage behind the test's SecurityProvider; it starts null, which is why the login request
     * is recorded with "null", and the login answer's header is expected to end up here.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // blockingAwait holds setUp until the Completable from initialize completes, and rethrows
        // any error it ends with.
        http.initialize(RuntimeEnvironment.getApplication()).blockingAwait();
        // Routes the client's token reads and writes through the token field, where the test can
        // inspect them.
        http.setSecurityProvider(new SecurityProvider() {
            @Override
            public String getAuthToken() {
                return token;
            }

            @Override
            public void setAuthToken(String authToken) {
                token = authToken;
            }
        });
        // Port 0 lets the system pick a free port and backlog 0 asks for the system default; the
        // port actually bound is read back into root after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            ports.add(ex.getRemoteAddress().getPort());
            // An absent header prints as "null" and an empty body leaves a trailing space, so a
            // GET carrying tok1 is recorded as "GET tok1 ".
            seen.put(path, ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Auth-Token") + " " + read(ex.getRequestBody()));
            // Paths the test did not register get a 404 with body "{}"; this is how /rest/missing
            // and the marker image produce not-found errors.
            String[] answer = answers.getOrDefault(path, new String[]{"404", "{}"});
            // Every answer on the login path carries this header, and the first test expects the
            // client to store it through setAuthToken.
            if (path.equals("/rest/login")) ex.getResponseHeaders().set("X-Auth-Token", "tok1");
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            // Declares the exact body length; for the empty body of /rest/gone that length is 0,
            // which HttpServer treats as a chunked response of unknown length.
            ex.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        root = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        http.setSecurityProvider(AuthenticationService.getInstance());
    }

    @Test
    public void eachRequestKindRoundTripsAndCarriesTheLastToken() throws Exception {
        answers.put("/rest/login", new String[]{"200", "{\"userCode\":\"ahmet\",\"isAnonymous\":false}"});
        answers.put("/rest/user", new String[]{"200", "{\"userCode\":\"ahmet\",\"isAnonymous\":false}"});
        answers.put("/rest/entitymm/parcel/101", new String[]{"200", "[{\"id\":5,\"extension\":\"jpg\"},{\"id\":6,\"extension\":\"pdf\"}]"});
        answers.put("/rest/entity/report/parcel/1/101", new String[]{"200", "[\"a.pdf\",\"b.pdf\"]"});
        answers.put("/rest/entitymm/parcel/101/5", new String[]{"200", "\"ok\""});
        answers.put("/rest/entitymm/json/parcel/101", new String[]{"200", "{\"entityMultimediaList\":[{\"id\":7}]}"});
        answers.put("/icons/pharmacy.png", new String[]{"200", "PNGDATA"});

        LoginRequestDto login = new LoginRequestDto();
        login.setUserName("ahmet");
        UserContextDto user = http.postAsObject(root + "/rest/login", UserContextDto.class, login).blockingGet();
        assertEquals("ahmet", user.getUserCode());
        // No token exists yet, and the serialized login DTO is expected to start with the user
        // name field.
        assertTrue(seen.get("/rest/login").startsWith("POST null {\"userName\":\"ahmet\""));
        assertEquals("tok1", token);

        assertEquals("ahmet", http.getAsObject(root + "/rest/user", UserContextDto.class).blockingGet().getUserCode());
        assertEquals("GET tok1 ", seen.get("/rest/user"));

        // The JSON array is mapped element by element, so index 1 is the second object, the one
        // with extension pdf.
        List<EntityMultimediaDto> items = http.getAsObjectList(root + "/rest/entitymm/parcel/101", EntityMultimediaDto.class).blockingGet();
        assertEquals(2, items.size());
        assertEquals("pdf", items.get(1).getExtension());
        // The list's toString shows the two array strings in answer order.
        assertEquals("[a.pdf, b.pdf]", http.getAsStringList(root + "/rest/entity/report/parcel/1/101").blockingGet().toString());

        assertEquals("ok", http.deleteFile(root + "/rest/entitymm/parcel/101/5", String.class).blockingGet());
        assertEquals("DELETE tok1 ", seen.get("/rest/entitymm/parcel/101/5"));

        EntityMultimediaFileUploadContext upload = new EntityMultimediaFileUploadContext();
        upload.setContent(new byte[]{1, 2, 3});
        // The content bytes 1, 2, 3 travel as the Base64 text AQID inside the JSON body, which the
        // recorded body is checked for.
        EntityMultimediaUploadResponseDto uploaded = http.uploadFile(root + "/rest/entitymm/json/parcel/101",
                EntityMultimediaUploadResponseDto.class, new EntityMultimediaUploadRequestDto(upload)).blockingGet();
        assertEquals(Long.valueOf(7), uploaded.getEntityMultimediaList().get(0).getId());
        assertTrue(seen.get("/rest/entitymm/json/parcel/101").contains("\"content\":\"AQID\""));

        File dir = Files.createTempDirectory("dl").toFile();
        // downloadFile writes the body under the given directory and file name and emits the path
        // written, which is then read back byte for byte.
        String path = http.downloadFile(root + "/icons/pharmacy.png", dir.getPath(), "p.png").blockingGet();
        assertArrayEquals("PNGDATA".getBytes(), Files.readAllBytes(new File(path).toPath()));
        assertEquals("not a /rest path: no token", "GET null ", seen.get("/icons/pharmacy.png"));
    }

    @Test
    public void failedAnswersReachConvertAnErrorAsTheirExceptions() {
        answers.put("/rest/bad", new String[]{"400", "{\"code\":\"WORKSPACE_DESCRIPTOR_DOES_NOT_EXISTS\",\"data\":{\"workspaceCode\":\"X\"}}"});
        answers.put("/rest/html", new String[]{"200", "<html>"});
        answers.put("/rest/gone", new String[]{"401", ""});
        answers.put("/rest/crash", new String[]{"500", "{\"code\":\"UNEXPECTED_ERROR\",\"stackTrace\":\"at x\"}"});

        // test() subscribes at once; the unregistered marker path answers 404, and the error
        // message holds just that status code.
        assertEquals("404", http.getAsByteArray(root + "/images/map/markers/none.png").test().errors().get(0).getMessage());
        http.getAsByteArray(root + "/images/map/markers/none.png");
        assertEquals("the refused answer was closed, so its connection serves the next request", ports.get(0), ports.get(1));

        // A 400 whose body has a code and a data object becomes a GiUserException carrying both,
        // with the data parsed into a map.
        GiUserException bad = (GiUserException) convert(http.getAsObject(root + "/rest/bad", UserContextDto.class));
        assertEquals("WORKSPACE_DESCRIPTOR_DOES_NOT_EXISTS", bad.getExceptionCode());
        assertEquals(Collections.singletonMap("workspaceCode", "X"), bad.getData());
        // A 200 whose body is not JSON fails in parsing and maps to the base GiCoreException class
        // itself, not to a subclass.
        assertEquals(GiCoreException.class, convert(http.getAsObject(root + "/rest/html", UserContextDto.class)).getClass());
        // A 401 with an empty body maps to the unauthorized-access exception.
        assertEquals(GiUnauthorizedAccessException.class, convert(http.getAsObject(root + "/rest/gone", UserContextDto.class)).getClass());
        // /rest/missing has no entry, so the handler's default 404 applies.
        assertEquals(GiServerResourceNotFoundExcetion.class, convert(http.getAsObject(root + "/rest/missing", UserContextDto.class)).getClass());
        // The stackTrace value of the 500 body becomes the exception's message.
        RuntimeException crash = convert(http.getAsObject(root + "/rest/crash", UserContextDto.class));
        assertEquals(GiServerException.class, crash.getClass());
        assertEquals("at x", crash.getMessage());

        // With the server stopped, no connection can be made, which maps to
        // GiServerConnectionException.
        server.stop(0);
        assertEquals(GiServerConnectionException.class, convert(http.getAsObject(root + "/rest/user", UserContextDto.class)).getClass());
    }

    /**
     * Subscribes, waits up to 30 seconds for the request to end, and converts its first error. A
     * request that succeeds leaves no error, so get(0) throws; an error that is not an ANError
     * fails the cast.
     */
    private static RuntimeException convert(Single<?> request) {
        Throwable error = request.test().awaitDone(30, TimeUnit.SECONDS).errors().get(0);
        return ExceptionHandlerService.convertAnError((ANError) error);
    }

    /**
     * Drains the stream into memory and decodes it as UTF-8; an empty request body yields an empty
     * string.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns -1 at end of stream; read returns 0 only for an empty buffer,
        // and this one is not empty.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
