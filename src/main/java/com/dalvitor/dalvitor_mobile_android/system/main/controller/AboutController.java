package com.dalvitor.dalvitor_mobile_android.system.main.controller;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalvitor.dalvitor_mobile_android.R;
import com.dalvitor.dalvitor_mobile_android.core.controller.base.BaseController;
import com.dalvitor.dalvitor_mobile_android.system.main.service.ApplicationService;

/**
 * Application Information & About page Controller
 */
public class AboutController extends BaseController {

    /**
     * These fields are set by AboutController_ViewBinding and set back to null by its unbind(), so
     * they are only usable while the view is bound.
     */
    @BindView(R.id.txtViewAppName)
    public TextView txtViewAppName;

    @BindView(R.id.txtViewCopyrightInfo)
    public TextView txtViewCopyrightInfo;

    @BindView(R.id.txtViewVersionInfo)
    public TextView txtViewVersionInfo;

    @BindView(R.id.txtViewInfoMail)
    public TextView txtViewInfoMail;

    @BindView(R.id.txtViewCompanyInfo)
    public TextView txtViewCompanyInfo;

    @BindView(R.id.imgCompanyLogo)
    public ImageView imgCompanyLogo;

    @BindView(R.id.imgCustomerFacebook)
    public ImageView imgCustomerFacebook;

    @BindView(R.id.imgCustomerTwitter)
    public ImageView imgCustomerTwitter;

    @BindView(R.id.imgCustomerInstagram)
    public ImageView imgCustomerInstagram;

    @BindView(R.id.imgCustomerYoutube)
    public ImageView imgCustomerYoutube;

    @BindView(R.id.imgCustomerLogo)
    public ImageView imgCustomerLogo;

    /**
     * {@inheritDoc}
     * @param inflater The inflater to use when inflating your {@link View}.
     * @param container The parent View to attach to. Note that this parent is not necessarily the immediate
     *                  parent, as the inflated View may be wrapped in another prior to attachment.
     * @return The inflated about page view.
     */
    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the returned view is attached to the container by the
        // caller, not here.
        return inflater.inflate(R.layout.controller_about, container, false);
    }

    /**
     * {@inheritDoc}
     * @param view The View to which this controller is bound.
     */
    @Override
    protected void onViewBound(View view) {
        super.onViewBound(view);
        // Setup facebook button enable state by check link
        if (getResources().getString(R.string.customer_facebook_link).equals("")) {
            // An empty link hides its icon, so onIconsClick never builds a Uri from an empty
            // string for these four. GONE also frees the icon's space in the row.
            this.imgCustomerFacebook.setVisibility(View.GONE);
        }
        // Setup twitter button enable state by check link
        if (getResources().getString(R.string.customer_twitter_link).equals("")) {
            this.imgCustomerTwitter.setVisibility(View.GONE);
        }
        // Setup instagram button enable state by check link
        if (getResources().getString(R.string.customer_instagram_link).equals("")) {
            this.imgCustomerInstagram.setVisibility(View.GONE);
        }
        // Setup youtube button enable state by youtube link
        if (getResources().getString(R.string.customer_youtube_link).equals("")) {
            this.imgCustomerYoutube.setVisibility(View.GONE);
        }
        // Setup app version info On About Page
        this.txtViewVersionInfo.setText("Ver. " + getResources().getString(R.string.app_release_version));
        // Setup info mail link
        this.txtViewInfoMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example body: "info:\n OS Version: <kernel>(<build>)\n OS API Level: 28\n Model:
                // <model>\n Version: <release>". It is appended below the space the user types
                // into.
                String data = "info:";
                data += "\n OS Version: " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
                data += "\n OS API Level: " + Build.VERSION.SDK_INT;
                data += "\n Model: " + Build.MODEL;
                data += "\n Version: " + getResources().getString(R.string.app_release_version);

                // The recipient is whatever text the mail view shows, so changing that text in the
                // layout changes the address. The BCC comes from company_info_mail.
                String infoMail = String.valueOf(txtViewInfoMail.getText());
                String bccInfoMail = getResources().getString(R.string.company_info_mail);
                // Create Intent to send mail
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("application/image");
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                // Recipients go in extras because the mailto: Uri carries no address.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{infoMail});
                intent.putExtra(Intent.EXTRA_BCC, new String[]{bccInfoMail});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_subject));
                // Four line breaks put the device details below the cursor, leaving the top of the
                // body empty for the user's message.
                intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + data);
                // Send mail
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    // If no activity can handle the intent, the click does nothing instead of
                    // throwing.
                    startActivity(intent);
                }
            }
        });
        // Get application name from the application descriptor
        this.txtViewAppName.setText(ApplicationService.getInstance().getApplicationContext().getApplicationDescriptor().getApplicationName());
    }

    /**
     * Internal OnClick event handler for any icon (social media icon) and company logo
     * @param view The view that was clicked.
     */
    @OnClick({ R.id.imgCustomerFacebook, R.id.imgCustomerTwitter, R.id.imgCustomerInstagram, R.id.imgCustomerYoutube, R.id.imgCustomerLogo, R.id.imgCompanyLogo })
    public void onIconsClick(View view) {
        // *. If Facebook icon clicked
        if (view.getId() == R.id.imgCustomerFacebook) {
            // Facebook link values
            String facebookLink = getResources().getString(R.string.customer_facebook_link);
            // getApplicationInfo throws NameNotFoundException when the package is absent, and only
            // then does the link open in a browser. An installed but disabled app opens nothing.
            try {
                // Check Facebook application is installed on phone
                boolean installed = getApplicationContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled;
                if (installed) {
                    // Open Facebook link with facebook application
                    Uri facebookMessengerIntentUri = Uri.parse("fb://facewebmodal/f?href=" + facebookLink);
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, facebookMessengerIntentUri);
                    startActivity(facebookIntent);
                }
            }
            // *. If Facebook application not installed, Open Facebook using browser
            catch (PackageManager.NameNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookLink));
                startActivity(intent);
            }

        } /** End Check For imgCustomerFacebook **/
        // *. If Twitter icon clicked
        else if (view.getId() == R.id.imgCustomerTwitter) {
            // Twitter, Instagram and YouTube are opened with no resolveActivity check. Their icons
            // are visible only when the link string is non-empty.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.customer_twitter_link)));
            startActivity(intent);
        } /** End Check For imgCustomerTwitter **/
        // *. If Instagram icon clicked
        else if (view.getId() == R.id.imgCustomerInstagram) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.customer_instagram_link)));
            startActivity(intent);
        } /** End Check For imgCustomerInstagram **/
        // *. If YouTube icon clicked
        else if (view.getId() == R.id.imgCustomerYoutube) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.customer_youtube_link)));
            startActivity(intent);
        } /** End Check For imgCustomerYoutube **/
        // *. If Customer logo clicked
        else if (view.getId() == R.id.imgCustomerLogo){
            // The two website icons are never hidden, so their strings are parsed as they stand.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.customer_website)));
            startActivity(intent);
        }
        // *. If Company logo clicked
        else if (view.getId() == R.id.imgCompanyLogo) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.company_website)));
            startActivity(intent);
        } /** End Check For imgCompanyLogo **/
    }
}
