/*
 * Builds each tutorial page in code when the ViewPager asks for it: a vertical layout holding one
 * text from a string array resource. The last page also gets a "got it" button that runs onDone.
 * setOnDone has to be called before the last page is created, because pages that already exist are
 * not rebuilt. The page view is itself the key object, so isViewFromObject compares by identity.
 */
package com.quavorio.jblconnectplus.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.quavorio.ble.jbllink.R;

import java.util.Arrays;

/** Tutorial pages, one text each; the last page has a button that ends the tutorial (when set). */
public class TutorialPagerAdapter extends PagerAdapter {
    private final Context context;
    private String[] pages;
    private Runnable onDone;

    /** The stereo tutorial's first count pages. */
    public TutorialPagerAdapter(Fragment fragment, int count) {
        this(fragment.requireContext(), R.array.stereo_tutorial_pages);
        // Math.min keeps a count above the array size from padding the pages with nulls: with 4
        // pages and a count of 6, there are still 4 pages. A negative count makes copyOf throw.
        pages = Arrays.copyOf(pages, Math.min(count, pages.length));
    }

    public TutorialPagerAdapter(Context context, int pagesArray) {
        this.context = context;
        this.pages = context.getResources().getStringArray(pagesArray);
    }

    public void setOnDone(Runnable onDone) {
        this.onDone = onDone;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        // The padding is in pixels; setTextSize(20) uses sp, its default unit.
        page.setPadding(48, 48, 48, 48);
        TextView text = new TextView(context);
        text.setTextSize(20);
        text.setText(pages[position]);
        page.addView(text);
        // With a single page, that page is also the last one, so it gets the button.
        if (position == pages.length - 1 && onDone != null) {
            Button done = new Button(context);
            done.setId(R.id.got_it_btn);
            done.setText(R.string.got_it);
            done.setOnClickListener(v -> onDone.run());
            page.addView(done);
        }
        // The page has to be added to the container here, and destroyItem later removes that same
        // view.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
