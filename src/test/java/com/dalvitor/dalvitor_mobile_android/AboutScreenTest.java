/*
 * Drives the About screen under Robolectric as a user would. It opens the screen from the
 * navigation menu and checks the version and name texts. It then checks that each link icon starts
 * an ACTION_VIEW intent for its string resource, and that the mail text starts an ACTION_SENDTO
 * intent only once a mail app can take it.
 */
package com.dalvitor.dalvitor_mobile_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dalvitor.dalvitor_mobile_android.system.main.controller.AboutController;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Test
    public void aboutShowsTheVersionAndItsLinksStartTheirIntents() throws Exception {
        MainActivity activity = AppRun.launchToMap();
        // Searches the whole window, since the menu that holds the About item sits somewhere under
        // the decor view.
        NavigationView menu = menuWithAbout(activity.getWindow().getDecorView());
        menu.getMenu().performIdentifierAction(R.id.nav_about, 0);
        // Waits up to five seconds for the About controller to reach the top of the router's back
        // stack.
        assertTrue(AppRun.waitFor(() -> AppRun.top() instanceof AboutController, 5000));
        AboutController about = (AboutController) AppRun.top();
        AppRun.settle(300);
        assertEquals("Ver. " + activity.getString(R.string.app_release_version), about.txtViewVersionInfo.getText().toString());
        assertEquals("Dalvitor Mobil", about.txtViewAppName.getText().toString());

        // Drops the intents started so far, so each getNextStartedActivity below sees only the
        // intent from its own click.
        ShadowActivity shadow = shadowOf(activity);
        shadow.clearNextStartedActivities();
        assertView(about.imgCustomerFacebook, shadow, R.string.customer_facebook_link);
        assertView(about.imgCustomerTwitter, shadow, R.string.customer_twitter_link);
        assertView(about.imgCustomerInstagram, shadow, R.string.customer_instagram_link);
        assertView(about.imgCustomerYoutube, shadow, R.string.customer_youtube_link);
        assertView(about.imgCustomerLogo, shadow, R.string.customer_website);
        assertView(about.imgCompanyLogo, shadow, R.string.company_website);

        about.txtViewInfoMail.performClick();
        // No activity resolves ACTION_SENDTO for mailto: yet, so this click is expected to start
        // nothing.
        assertNull("no mail app, no intent", shadow.getNextStartedActivity());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registers an activity for the mailto: intent with Robolectric's package manager, so the
        // next click finds a mail app.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        AppRun.settle(100);
        about.txtViewInfoMail.performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The recipient is the address shown on the tapped text, and the BCC address comes from
        // the company_info_mail resource.
        assertArrayEquals(new String[]{about.txtViewInfoMail.getText().toString()}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{activity.getString(R.string.company_info_mail)}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
    }

    private static void assertView(View icon, ShadowActivity shadow, int link) {
        // Settles first, so that the posted message which re-enables clicks after the previous tap
        // has run before this click.
        AppRun.settle(100);
        AppRun.click(icon);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(icon.getContext().getString(link), intent.getDataString());
    }

    /**
     * Walks the view tree depth-first and returns the first NavigationView whose menu has
     * nav_about, or null if none does.
     */
    private static NavigationView menuWithAbout(View view) {
        if (view instanceof NavigationView && ((NavigationView) view).getMenu().findItem(R.id.nav_about) != null) {
            return (NavigationView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NavigationView found = menuWithAbout(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
