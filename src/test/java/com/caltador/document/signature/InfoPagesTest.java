/*
 * Drives the settings screen and the pages it leads to under Robolectric, asserting which activity
 * each list row starts and what those pages show. settings() reaches the settings screen from the
 * main screen and lays out its list so that tapItem can find rows by adapter position. The first
 * test then walks rows 0 to 4 in order on that one settings activity. The second test builds the
 * privacy page directly for several type values, fires the page-finished callback by hand, and
 * checks the title, asset URL and evaluated script. It then checks that the assets include the
 * shared script and the functions it must define.
 */
package com.caltador.document.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltador.document.signature.activity.AboutUsActivity;
import com.caltador.document.signature.activity.FeedbackActivity;
import com.caltador.document.signature.activity.PrivacyActivity;
import com.caltador.document.signature.activity.SettingActivity;
import com.caltador.document.signature.loginAndVip.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The settings page and the info pages it opens.
 */
public class InfoPagesTest extends AppTestSupport {

    private static SettingActivity settings() {
        // The settings screen is opened from the main screen's top-bar left image. The exact
        // 540x600 measure and layout that follow are needed because a RecyclerView binds no view
        // holders until it is laid out, so findViewHolderForAdapterPosition would return null
        // without them.
        launchToMain(true).findViewById(R.id.top_bar_left_image).performClick();
        SettingActivity settings = opened(SettingActivity.class);
        RecyclerView items = settings.findViewById(R.id.recycler_mine);
        items.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 540, 600);
        return settings;
    }

    /**
     * Throws NullPointerException when the row has no view holder, for example when it falls
     * outside the 600-pixel-high list laid out by settings().
     */
    private static void tapItem(SettingActivity settings, int position) {
        ((RecyclerView) settings.findViewById(R.id.recycler_mine)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void settingsListOpensItsPagesAndShowsTheBanner() {
        SettingActivity settings = settings();
        ViewGroup banner = settings.findViewById(R.id.bannerView);
        // The banner container gets its children asynchronously, so the test waits for one before
        // screen records the page.
        waitUntil(() -> banner.getChildCount() > 0);
        screen("settings", settings);
        tapItem(settings, 0);
        // Row 0 is checked only by the class of the next started intent, so the registration
        // activity itself is never built.
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());

        tapItem(settings, 1);
        FeedbackActivity feedback = opened(FeedbackActivity.class);
        // Submitting feedback must both show the thank-you toast and finish the feedback activity.
        feedback.findViewById(R.id.tvSubmit).performClick();
        assertEquals("谢谢您的宝贵意见~", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());

        tapItem(settings, 2);
        AboutUsActivity about = opened(AboutUsActivity.class);
        // The about page's logo drawable arrives asynchronously, so the page is only recorded once
        // the image view holds it.
        waitUntil(() -> ((ImageView) about.findViewById(R.id.ivLogo)).getDrawable() != null);
        assertTrue(screen("about", about).containsAll(Arrays.asList("关于我们", "V1.2", "客服QQ: YOUR_CUSTOMER_SERVICE_QQ")));

        tapItem(settings, 3);
        // The default -1 makes a missing "type" extra fail the assert. Row 3 sends type 0 and row
        // 4 sends type 1.
        assertEquals(0, nextStarted().getIntExtra("type", -1));
        tapItem(settings, 4);
        assertEquals(1, nextStarted().getIntExtra("type", -1));
    }

    /** Opens the page of this type and lets its asset load; answers its title and last script. */
    private static String[] page(int type) {
        // Builds PrivacyActivity directly with the type extra rather than through settings, so
        // values that no settings row sends, such as 7, can be tried too.
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class).putExtra("type", type)).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // Robolectric's shadow WebView loads nothing and calls no client callbacks, so
        // onPageFinished is invoked by hand with the last loaded URL. The fill-in script read back
        // next is the one evaluated in response to that call.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The first text found under the decor view is taken as the page title, so the array is
        // always {title, url, last evaluated script}.
        return new String[]{texts(page.getWindow().getDecorView()).get(0), url, shadowOf(web).getLastEvaluatedJavascript()};
    }

    private static String read(String asset) throws Exception {
        // Reads the whole asset as UTF-8; try-with-resources closes the stream even when reading
        // throws.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void privacyPageTypesPickTheirAssetAndFillIt() throws Exception {
        launchToMain(true);
        assertEquals(Arrays.asList("隐私政策", "file:///android_asset/privacy_policy.html", "setQQ('service@mail.example')"), Arrays.asList(page(0)));
        // Types 1 and 7 both resolve to the user agreement. Only title and URL are compared for
        // them, so their script is not pinned down.
        assertEquals(Arrays.asList("用户协议", "file:///android_asset/user_agreement.html"), Arrays.asList(page(1)).subList(0, 2));
        assertEquals(Arrays.asList("用户协议", "file:///android_asset/user_agreement.html"), Arrays.asList(page(7)).subList(0, 2));
        // Type 2 picks the purchase-notes asset and calls the lowercase setqq, while type 0 calls
        // setQQ.
        assertEquals(Arrays.asList("购买须知", "file:///android_asset/vip.html", "setqq('800012345')"), Arrays.asList(page(2)));
        for (String asset : new String[]{"privacy_policy.html", "user_agreement.html", "vip.html"}) {
            // Each page must pull in page.js, because the functions that the evaluated scripts
            // call are checked for in that file below.
            assertTrue(asset, read(asset).contains("<script src=\"page.js\">"));
        }
        for (String function : new String[]{"setCompany", "textModify", "setQQ", "setVipContent", "setqq"}) {
            // Both setQQ and setqq are listed because JavaScript names are case-sensitive and each
            // spelling is called by a different page type.
            assertTrue(function, read("page.js").contains("function " + function + "("));
        }
    }
}
