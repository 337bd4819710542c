/*
 * Robolectric tests that build the help menu and help pages directly and check where their clicks
 * lead, reading each started Intent off the activity's shadow through next. text sums the
 * characters of every TextView in a view tree, so a page can be checked for real content. Further
 * cases cover the FAQ web page's URL under a German locale, the links in the party info page, the
 * privacy policy reached from the pairing tutorial, and a product picker whose repeated tap starts
 * nothing.
 */
package com.quavorio.jblconnectplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavorio.ble.jbllink.MainActivity;
import com.quavorio.ble.jbllink.R;
import com.quavorio.jblconnectplus.reskin.HelpActivity;
import com.quavorio.jblconnectplus.reskin.PairTutorialActivity;
import com.quavorio.jblconnectplus.ui.activities.PartyInfoActivity;
import com.quavorio.jblconnectplus.ui.activities.PartyModeTutorialActivity;
import com.quavorio.jblconnectplus.ui.activities.PrivacyPolicyActivity;
import com.quavorio.jblconnectplus.ui.activities.ProductHelpActivity;
import com.quavorio.jblconnectplus.ui.activities.ProductSelectActivity;
import com.quavorio.jblconnectplus.ui.activities.SpeakerCompatibilityActivity;
import com.quavorio.jblconnectplus.ui.activities.TutorialActivity;
import com.quavorio.jbl.portable.ui.activities.StereoModeTutorialActivity;
import com.quavorio.jblconnectplus.ui.activities.UserManualActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** The connect-plus help menu and the help pages it opens, started as the host starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpScreensTest {
    /**
     * Consumes the next Intent started from that activity, or returns null when none is queued.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void helpMenuOpensEachPage() {
        // Built without an Intent, since the menu reads no extras here.
        ProductHelpActivity menu = Robolectric.buildActivity(ProductHelpActivity.class).setup().get();
        menu.findViewById(R.id.relative_layout_speaker_compatibility).performClick();
        assertEquals(SpeakerCompatibilityActivity.class.getName(), next(menu).getComponent().getClassName());
        menu.findViewById(R.id.relative_layout_user_manual).performClick();
        assertEquals(UserManualActivity.class.getName(), next(menu).getComponent().getClassName());
        menu.findViewById(R.id.relative_layout_not_enter_stereo).performClick();
        Intent info = next(menu);
        assertEquals(PartyInfoActivity.class.getName(), info.getComponent().getClassName());
        // This entry passes type 3. A missing extra would read -1 and fail the check.
        assertEquals(3, info.getIntExtra("type", -1));
        menu.findViewById(R.id.image_view_settings_back).performClick();
        // The back image finishes the menu instead of starting another activity.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void helpPagesShowTheirText() {
        for (Class<? extends Activity> page : List.of(UserManualActivity.class, PartyModeTutorialActivity.class,
                SpeakerCompatibilityActivity.class)) {
            // More than 100 characters across all TextViews under the content root counts as the
            // page showing its text; the simple class name labels a failure.
            assertTrue(page.getSimpleName(), text(Robolectric.buildActivity(page).setup().get().findViewById(android.R.id.content)) > 100);
        }
    }

    /**
     * Recursive: adds this view's length if it is a TextView, then the length of each child if it
     * is a ViewGroup. A view that is neither counts 0, while TextView subclasses such as Button
     * are counted.
     */
    private static int text(View view) {
        int length = view instanceof TextView ? ((TextView) view).length() : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            length += text(((ViewGroup) view).getChildAt(i));
        }
        return length;
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void faqOpensInTheAppLanguage() {
        HelpActivity faq = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = faq.findViewById(R.id.help_web);
        assertEquals("https://docs.example/faq/FAQ_Index.html?lang=de", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void partyInfoLinksOpenTheTutorials() {
        // The explicit package and class name set the component, and type 2 selects the party
        // text.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("type", 2)
                .setClassName("com.quavorio.jbl.portable", PartyInfoActivity.class.getName());
        PartyInfoActivity page = Robolectric.buildActivity(PartyInfoActivity.class, intent).setup().get();
        TextView title = page.findViewById(R.id.title);
        // With type 2 the title is the not_enter_party string.
        assertEquals(page.getString(R.string.not_enter_party), title.getText().toString());
        TextView content = page.findViewById(R.id.content);
        // Collects every ClickableSpan over the whole content text. There must be two, and the
        // second one opens the party mode tutorial.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Calls onClick on the span directly, as a tap on that link would.
        links[1].onClick(content);
        assertEquals(PartyModeTutorialActivity.class.getName(), next(page).getComponent().getClassName());

        // Reuses the same Intent with type 3 to build a new page, whose first link leads to the
        // stereo mode tutorial.
        intent.putExtra("type", 3);
        page = Robolectric.buildActivity(PartyInfoActivity.class, intent).setup().get();
        content = page.findViewById(R.id.content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        assertEquals(StereoModeTutorialActivity.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void pairingTutorialOpensThePrivacyPolicy() {
        PairTutorialActivity tutorial = Robolectric.buildActivity(PairTutorialActivity.class).setup().get();
        tutorial.findViewById(R.id.text_view_harman_privacy_policy).performClick();
        Intent privacy = next(tutorial);
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        // Only the start of the loaded text is checked.
        assertTrue(((TextView) page.findViewById(R.id.text_view)).getText().toString().startsWith("Privacy policy"));
        page.findViewById(R.id.close_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void productPickOpensTheTutorialOnceOrTheOldApp() {
        ActivityController<ProductSelectActivity> controller = Robolectric.buildActivity(ProductSelectActivity.class,
                new Intent().setClassName("com.quavorio.jbl.portable", ProductSelectActivity.class.getName())).setup();
        ProductSelectActivity select = controller.get();
        ListView list = select.findViewById(R.id.product_list);
        View boomBox = list.getAdapter().getView(0, null, list);
        // The first row's image is tagged with a product name, which fixes which product row 0 is.
        assertEquals("BoomBox", boomBox.findViewById(R.id.product_image).getTag());
        list.performItemClick(boomBox, 0, 0);
        // Two taps on row 0 start a single tutorial: the second call to next returns null.
        list.performItemClick(boomBox, 0, 0);
        assertEquals(TutorialActivity.class.getName(), next(select).getComponent().getClassName());
        assertNull(next(select));
        // A null view still selects by position; row 3 opens MainActivity instead of a tutorial.
        list.performItemClick(null, 3, 0); // Charge3
        assertEquals(MainActivity.class.getName(), next(select).getComponent().getClassName());
        // After a pause and resume, another row, position 1, opens the tutorial again.
        controller.pause().resume();
        list.performItemClick(null, 1, 0); // Pulse3
        assertEquals(TutorialActivity.class.getName(), next(select).getComponent().getClassName());
    }
}
