/*
 * Drives the launched app under Robolectric to check four shared services: the yes/no dialog
 * controller, the exception handler's user messages and its logout on an unauthorized error, the
 * login session as both the client and the server's /rest/user see it, and the file utility under
 * DalvitorApplication.ROOT_PATH. Each test that needs the UI starts from AppRun.launchToMap and
 * inspects the controller AppRun.top returns. The login test ends with a logout in its finally
 * block so that a later test does not start logged in.
 */
package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.androidnetworking.error.ANError;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.GiDialogController;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.GiDialogListener;
import com.dalvitor.dalvitor_mobile_android.core.service.ExceptionHandlerService;
import com.dalvitor.dalvitor_mobile_android.core.service.http.GiUnauthorizedAccessException;
import com.dalvitor.dalvitor_mobile_android.core.service.http.HttpClientService;
import com.dalvitor.dalvitor_mobile_android.core.service.utility.FileUtilityService;
import com.dalvitor.dalvitor_mobile_android.system.main.controller.LoginController;
import com.dalvitor.dalvitor_mobile_android.system.main.dto.UserContextDto;
import com.dalvitor.dalvitor_mobile_android.system.main.service.AuthenticationService;
import com.dalvitor.dalvitor_mobile_android.system.mapping.controller.MapController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Dialogs, error handling, i18n, files and the session, as the running app uses them. */
@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {
    @Test
    public void yesNoDialogTellsItsListenerAndLeavesItsRouter() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        MapController map = (MapController) AppRun.top();
        // setPopsLastView(true) lets the router's last controller be popped, so after each answer
        // hasRootController turns false instead of the dialog staying on as root.
        Router child = map.getChildRouter(map.frmChildControllerContainer).setPopsLastView(true);
        // Every dialog from show shares this builder, and each answer appends its word, so the
        // running text records the order: yes, then yesno, then yesnono.
        StringBuilder heard = new StringBuilder();

        show(child, heard).findViewById(R.id.btnDialogYes).performClick();
        assertEquals("yes", heard.toString());
        assertFalse(child.hasRootController());

        show(child, heard).findViewById(R.id.btnDialogNo).performClick();
        assertEquals("yesno", heard.toString());
        assertFalse(child.hasRootController());

        // Back pressed while the dialog is open must count as No and must be taken by the dialog:
        // the map stays on top and the activity does not finish.
        show(child, heard);
        activity.onBackPressed();
        AppRun.settle(300);
        assertEquals("back answers No", "yesnono", heard.toString());
        assertFalse(child.hasRootController());
        assertTrue(AppRun.top() instanceof MapController);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void userErrorShowsTheServerTextFilledWithItsData() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        // Status 400 with a JSON body whose code selects the message and whose data fills its
        // placeholders; field ada and entity parcel land in the toast text asserted below.
        ExceptionHandlerService.handle(activity, new ANError(400, "responseFromServerError",
                "{\"code\":\"ENTITY_FIELD_DOES_NOT_EXISTS\",\"data\":{\"field\":\"ada\",\"entity\":\"parcel\"}}", null));
        assertEquals("parcel kayıt tipinde ada alanı bulunamadı.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSendsTheNewTokenAndUnauthorizedLogsOutToLogin() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        AuthenticationService auth = AuthenticationService.getInstance();
        try {
            // blockingAwait waits until the login completes, so the asserts below see the new
            // context and token.
            auth.login("ahmet", "ahmet123").blockingAwait();
            assertEquals("ahmet", auth.getCurrentUserContext().getUserCode());
            assertNotNull(auth.getAuthToken());
            // Asks the server, which now receives the new token, which user it sees.
            assertEquals("ahmet", currentUserOnServer().getUserCode());

            // An unauthorized error must end the session on both sides and open LoginController as
            // the only entry of its router's back stack.
            ExceptionHandlerService.handle(activity, new GiUnauthorizedAccessException());
            assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof LoginController, 10000));
            assertEquals(1, AppRun.top().getRouter().getBackstackSize());
            assertTrue(auth.getCurrentUserContext().getIsAnonymous());
            assertNull(auth.getAuthToken());
            assertTrue(currentUserOnServer().getIsAnonymous());
        } finally {
            // Restores the anonymous session whether or not an assert failed, so the next test
            // starts logged out.
            auth.logout().blockingAwait();
        }
    }

    @Test
    public void filesAreCreatedListedAndDeletedUnderTheRootPath() {
        // Paths start with a slash and resolve under DalvitorApplication.ROOT_PATH, as the File
        // check below confirms; the file's missing directories filetest and a exist afterwards.
        FileUtilityService.createFile("/filetest/a/b.txt");
        FileUtilityService.createDirectory("/filetest/c");
        assertTrue(new File(DalvitorApplication.ROOT_PATH, "filetest/a/b.txt").isFile());
        // Two entries are expected under /filetest, which holds the directories a and c.
        assertEquals(2, FileUtilityService.listFilesInPath("/filetest").length);

        FileUtilityService.deleteFile("/filetest/a/b.txt");
        assertFalse(FileUtilityService.fileExists("/filetest/a/b.txt"));
        // Deleting a file leaves its parent directory in place.
        assertTrue(FileUtilityService.directoryExists("/filetest/a"));
        FileUtilityService.createFile("/filetest/a/d.txt");
        // deleteFile on a directory that still holds d.txt removes the whole tree.
        FileUtilityService.deleteFile("/filetest");
        assertFalse(FileUtilityService.fileExists("/filetest"));
    }

    /**
     * Makes a yes/no dialog titled T with message M the root of the given router, replacing any
     * root it had, and returns its view after AppRun.settle gives it time to attach; each listener
     * callback appends its own word to heard.
     */
    private static View show(Router router, final StringBuilder heard) {
        GiDialogController dialog = new GiDialogController(GiDialogController.DialogType.YESNODIALOG, "T", "M",
                new GiDialogListener() {
                    @Override
                    public void onOkClicked() {
                        heard.append("ok");
                    }

                    @Override
                    public void onYesClicked() {
                        heard.append("yes");
                    }

                    @Override
                    public void onNoClicked() {
                        heard.append("no");
                    }
                });
        router.setRoot(RouterTransaction.with(dialog));
        AppRun.settle(100);
        return dialog.getView();
    }

    /**
     * Reads the session as the server sees it, blocking until the GET /rest/user reply is mapped
     * to UserContextDto.
     */
    private static UserContextDto currentUserOnServer() {
        return HttpClientService.getInstance().getAsObject("/rest/user", UserContextDto.class).blockingGet();
    }
}
