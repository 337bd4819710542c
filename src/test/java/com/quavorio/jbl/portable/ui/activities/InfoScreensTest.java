/*
 * Drives the info, language, legal, help, FAQ, supported-device, product-guide, add-product and
 * companion-app screens in Robolectric, and checks where each tap leads and what each page shows.
 * Screens are started through start, which records each controller so that tearDown can pause,
 * stop and destroy them in start order. Taps go through click, which idles the main looper and
 * takes the next started intent from the application's shadow. Pages are fetched over HTTP, so
 * VendorCloud is started once for the class. Legal text and device lists that load in the
 * background are polled in bounded loops until they arrive.
 */
package com.quavorio.jbl.portable.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.quavorio.host.cloud.VendorCloud;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.addProduct.AddProductActivity;
import com.quavorio.jbl.portable.ui.activities.addProduct.parser.SupportDevicesParse;
import com.quavorio.jbl.portable.ui.activities.maintab.faq.FaqActivity;
import com.quavorio.jbl.portable.ui.activities.tutorial.PairTutorialActivityTwo;
import com.quavorio.jbl.portable.ui.activities.tutorial.TutorialHelpFragment;
import com.quavorio.jbl.portable.utils.AppUtils;
import com.quavorio.legallib.LegalConfig;
import com.quavorio.legallib.LegalManager;
import com.quavorio.legallib.utils.HttpUtils;
import com.quavorio.sdk.SpeakerTests;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The Info, language, legal, help and add-product screens. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * The current test's application, read again in setUp because Robolectric gives each test a
     * new one.
     */
    private Application app;
    /**
     * The controller of every screen made through start, in start order. tearDown walks this list,
     * so a screen built some other way is not torn down here.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Runs once, before any test, so the pages that the screens fetch are served to every test in
     * the class.
     */
    @BeforeClass
    public static void cloud() throws Exception {
        VendorCloud.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void infoOpensEachEntry() {
        InfoActivity info = start(InfoActivity.class, null);
        // Each click consumes one queued intent, so the three asserts read the three launches in
        // the order the rows were tapped.
        assertEquals(LanguageActivity.class, clickAndNext(info, R.id.language));
        assertEquals(LegalActivity.class, clickAndNext(info, R.id.legal));
        assertEquals(SupportedDeviceListActivity.class, clickAndNext(info, R.id.how_connect));
    }

    @Test
    public void pickedLanguageShowsAfterARestart() {
        LanguageActivity language = start(LanguageActivity.class, null);
        // Row 1 of the language list is bound and tapped without the list being laid out.
        bind(language.findViewById(R.id.recycler_view), 1).itemView.performClick(); // Français

        // Resets the configuration to English, so the French labels below can only come from the
        // choice that the tap saved.
        setLocale(Locale.ENGLISH); // a new start begins in the device language
        InfoActivity info = start(InfoActivity.class, null);
        assertEquals("Langue", ((TextView) info.findViewById(R.id.language)).getText().toString());
        assertEquals("Mentions légales", ((TextView) info.findViewById(R.id.legal)).getText().toString());
    }

    @Test
    public void legalShowsTheCloudEulaTheOpenSourceNoticesAndThePrivacyPage() throws Exception {
        // init fetches the legal index in the background. The loop below polls the EULA text up to
        // 100 times, 50 ms apart (about 5 seconds), and leaves eula empty if the text never
        // arrives, which the length assert then reports.
        LegalManager.INSTANCE.init(app, "https://storage.vendor.example/release/legal/android2/legal_global.json", "4.0.0");
        String eula = "";
        for (int i = 0; i < 100 && eula.isEmpty(); i++) {
            Thread.sleep(50);
            eula = LegalManager.INSTANCE.getLegalFileContent(app, LegalConfig.Type.EULA, Locale.ENGLISH);
        }
        LegalActivity legal = start(LegalActivity.class, null);

        Intent eulaIntent = click(legal, R.id.text_view_eula);
        // The screen is built from the intent that the legal page sent, so it receives the extras
        // that page put on it.
        EulaActivity eulaScreen = start(EulaActivity.class, eulaIntent);
        // Runs the posted work that fills the text view before the view is read.
        idle();
        assertTrue(eula.length() > 0);
        assertEquals(eula, ((TextView) eulaScreen.findViewById(R.id.text_view)).getText().toString());

        Intent openSource = click(legal, R.id.text_view_open_source_license);
        OpenSourceActivity notices = start(OpenSourceActivity.class, openSource);
        assertTrue(((TextView) notices.findViewById(R.id.text_view)).getText().toString().contains("Apache License"));

        Intent privacy = click(legal, R.id.text_view_harman_privacy_policy);
        PrivacyWebActivity page = start(PrivacyWebActivity.class, privacy);
        // Robolectric's WebView loads nothing, so the test checks the URL the view was last asked
        // to load and then fetches that URL directly to check the served page.
        String url = shadowOf((WebView) page.findViewById(R.id.privacy_web)).getLastLoadedUrl();
        assertEquals("https://storage.vendor.example/release/legal/android2/privacy_en.html", url);
        assertTrue(HttpUtils.INSTANCE.request(url).contains("Privacy policy"));
    }

    @Test
    public void helpAndFaqPagesLoadFromTheCloud() {
        HelpActivity help = start(HelpActivity.class, null);
        String helpUrl = shadowOf((WebView) help.findViewById(R.id.help_web)).getLastLoadedUrl();
        // The URL is passed as the failure message, so a failed fetch names the page.
        assertTrue(helpUrl, HttpUtils.INSTANCE.request(helpUrl).contains("How do I connect my speaker?"));

        SpeakerTests.online(); // the start command's network: Wi-Fi
        FaqActivity faq = start(FaqActivity.class, null);
        String faqUrl = shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(faqUrl, HttpUtils.INSTANCE.request(faqUrl).contains("Which speakers can play together?"));
    }

    @Test
    public void supportedDevicesAndProductGuideShowTheProducts() {
        SupportedDeviceListActivity list = start(SupportedDeviceListActivity.class, null);
        // isShown requires the view and every parent to be visible, so the icon must be on screen
        // and not merely in the layout.
        assertTrue(list.findViewById(R.id.iv_pulse5).isShown());
        assertEquals(PairTutorialActivityTwo.class, clickAndNext(list, R.id.iv_pulse5));

        ProductsGuideActivity guide = start(ProductsGuideActivity.class, null);
        assertTrue(guide.findViewById(R.id.iv_flip5_red).isShown());
        assertEquals(SupportedDeviceListActivity.class, clickAndNext(guide, R.id.check_compatible));
    }

    @Test
    public void addProductPicksACategoryAndEachProductShowsItsPairingTutorialWithItsGuide() throws Exception {
        // Waits up to 100 polls of 50 ms for at least two series categories. If they never come,
        // the test goes on with whatever list is loaded.
        for (int i = 0; i < 100 && SupportDevicesParse.INSTANCE.getAllSeriesCategories().size() < 2; i++) {
            Thread.sleep(50); // the cloud's list (two series) replaces the bundled one at start
        }
        AddProductActivity add = start(AddProductActivity.class, null);
        RecyclerView categories = add.findViewById(R.id.classifyListView);
        RecyclerView products = add.findViewById(R.id.productListView);
        // The tap goes to the category layout inside a freshly bound row 1, not to the row's root
        // view.
        bind(categories, 1).itemView.findViewById(R.id.productCategoryRelativeLayout).performClick();
        idle();
        // Ends up holding the intent of the last product tapped, which the second half reuses. It
        // stays null if no row shows products.
        Intent tutorial = null;
        for (int i = 0; i < products.getAdapter().getItemCount(); i++) {
            View row = bind(products, i).itemView;
            // Rows whose product area is not visible are skipped.
            if (row.findViewById(R.id.deviceNameLinearLayout).getVisibility() != View.VISIBLE) continue; // a series title
            // Both product slots of each row are tapped. Each tap must start the pairing tutorial,
            // and the tutorial's guide link must serve a page containing "quick start".
            for (int product : new int[] {R.id.deviceNameOneRelativeLayout, R.id.deviceNameTwoRelativeLayout}) { // the cloud's rows hold two
                row.findViewById(product).performClick();
                // getNextStartedActivity removes the intent from the queue, so each tap is checked
                // against its own launch.
                tutorial = shadowOf(app).getNextStartedActivity();
                assertEquals(PairTutorialActivityTwo.class.getName(), tutorial.getComponent().getClassName());
                String guide = tutorial.getStringExtra("DEVICE MODEL LINK URL");
                assertTrue(guide, HttpUtils.INSTANCE.request(guide).contains("quick start"));
            }
        }

        // Opens the tutorial of the last product that was tapped.
        PairTutorialActivityTwo pair = start(PairTutorialActivityTwo.class, tutorial);
        TextView learnMore = pair.findViewById(R.id.learMore);
        android.text.Spanned text = (android.text.Spanned) learnMore.getText();
        // The learn-more text carries a ClickableSpan rather than a click listener, so the first
        // span is found and invoked directly.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(learnMore);
        idle();
        // Looked up by the tag the tutorial shows it under. A different tag gives null, and the
        // next line then throws.
        TutorialHelpFragment help = (TutorialHelpFragment) pair.getSupportFragmentManager().findFragmentByTag("pbStereoHelpDialog");
        assertTrue(help.requireView().findViewById(R.id.tv_qsg).isShown());
    }

    @Test
    public void addProductKeepsANameThatIsOnlyAPartOfAModelName() {
        assertEquals("JBL ", AppUtils.INSTANCE.filterDeviceName("JBL ")); // an empty label, as the product rows prefix it
        // A full model name comes back upper-cased.
        assertEquals("JBL ENDURANCE RACE TWS", AppUtils.INSTANCE.filterDeviceName("JBL Endurance Race TWS"));
    }

    @Test
    public void companionAppEntryOpensItsStorePageWhenTheAppIsMissing() {
        OpenJBLOneActivity one = start(OpenJBLOneActivity.class, null);
        // The intent is only checked, not launched. With no companion app installed under
        // Robolectric, the button sends a view intent for the web page.
        Intent intent = click(one, R.id.openJblOne);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://storage.vendor.example/release/app/appqrcode/global.html", intent.getDataString());
    }

    /** Started as the host would; destroyed after the test, so no screen stays registered with the app's managers. */
    private <A extends Activity> A start(Class<A> cls, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // resumed and attached to a window.
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() {
        // Every screen made through start is taken down in start order, which unregisters its
        // listeners before the next test.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Maps the click's intent to its target class. ClassNotFoundException becomes a test failure.
     * If no screen was started, the null intent throws a NullPointerException instead.
     */
    private Class<?> clickAndNext(Activity activity, int id) {
        try {
            return Class.forName(click(activity, id).getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks the view and idles 100 ms of looper time so that posted launches happen. It then
     * returns the oldest queued started intent, or null if there is none.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The row the list shows at position, as its adapter makes and binds it. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        // The unchecked cast lets createViewHolder and bindViewHolder accept the adapter's own
        // holder type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // Each call makes a new holder, separate from any the list displays, so a tap on it
        // reaches only the listeners that its binding set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private void setLocale(Locale locale) {
        android.content.res.Configuration config = app.getResources().getConfiguration();
        config.setLocale(locale);
        // Changes the application's resources in place, so the next screen that starts reads the
        // new locale.
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
    }

    private static void idle() {
        // Moves the paused main looper's clock forward 100 ms and runs every task due by then,
        // delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
