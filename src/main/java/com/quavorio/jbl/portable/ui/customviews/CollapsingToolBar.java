/*
 * An app bar that inflates a collapsing toolbar layout holding a cover image, back and next
 * buttons and a separate title text, then sets them up from XML attributes. Back and next clicks
 * go through onClick to an optional NavigationListener. Callers can later change the title, switch
 * between the collapsing title and the separate multi-line title text, swap the cover image, hide
 * the back button, or adapt title line count and cover height to a language code.
 */
package com.quavorio.jbl.portable.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.utils.ScreenUtil;

import java.util.Locale;

public class CollapsingToolBar extends AppBarLayout implements View.OnClickListener {
    private static final String TAG = CollapsingToolBar.class.getSimpleName() ;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView coverImageView;
    private ImageView backImageView;
    private ImageView nextImageView;
    private LinearLayout menuLayout;
    private TextView titleTextView;
    private Toolbar toolbar;
    private CollapsingToolBar.NavigationListener navigationListener;

    public void setNavigationListener(CollapsingToolBar.NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public CollapsingToolBar(Context context) {
        this(context, null);
    }

    public CollapsingToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With attachToRoot true, the inflated views become children of this bar and the returned
        // root is this bar, so the lookups below search inside it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_collapsing_toolbar, this, true);
        collapsingToolbarLayout = rootView.findViewById(R.id.collapsing_layout);
        coverImageView = rootView.findViewById(R.id.iv_cover);
        toolbar = rootView.findViewById(R.id.toolbar);
        backImageView = rootView.findViewById(R.id.iv_back);
        backImageView.setOnClickListener(this::onClick);
        nextImageView = rootView.findViewById(R.id.iv_next);
        nextImageView.setOnClickListener(this::onClick);
        menuLayout = rootView.findViewById(R.id.layout_menu);
        titleTextView = rootView.findViewById(R.id.toolbar_title);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CollapsingToolBar);
        // An empty or absent title leaves whatever title the layout gives.
        String title = typedArray.getString(R.styleable.CollapsingToolBar_title);
        if (!TextUtils.isEmpty(title)) {
            collapsingToolbarLayout.setTitle(title);
        }

        // Missing appearance attributes fall back to the bundled styles, so these branches run
        // unless an attribute resolves to resource id 0.
        int collapsedTitleAppearance = typedArray.getResourceId(R.styleable.CollapsingToolBar_collapsedTitleAppearance, R.style.collapsed_title_appearance);
        if (collapsedTitleAppearance != 0) {
            collapsingToolbarLayout.setCollapsedTitleTextAppearance(collapsedTitleAppearance);
        }

        int expandedTitleAppearance = typedArray.getResourceId(R.styleable.CollapsingToolBar_expandedTitleTextAppearance, R.style.expanded_title_appearance);
        if (expandedTitleAppearance != 0) {
            collapsingToolbarLayout.setExpandedTitleTextAppearance(expandedTitleAppearance);
        }

        // The back arrow defaults to the grey arrow drawable.
        int backImageSrc = typedArray.getResourceId(R.styleable.CollapsingToolBar_backImageSrc, R.drawable.grey_arrow_back);
        if (backImageSrc != 0) {
            backImageView.setImageResource(backImageSrc);
        }

        // The next button is made visible only when an image is given; otherwise its visibility
        // stays as the layout sets it.
        int nextImageSrc = typedArray.getResourceId(R.styleable.CollapsingToolBar_nextImageSrc, 0);
        if (nextImageSrc != 0) {
            nextImageView.setImageResource(nextImageSrc);
            nextImageView.setVisibility(View.VISIBLE);
        }

        int coverImageSrc = typedArray.getResourceId(R.styleable.CollapsingToolBar_coverImageSrc, 0);
        if (coverImageSrc != 0) {
            coverImageView.setImageResource(coverImageSrc);
        }


        // Recycled only after every attribute has been read.
        typedArray.recycle();

        // Applied after the attributes, so a white background and zero elevation are set here
        // regardless of XML.
        this.setBackgroundColor(context.getColor(R.color.white));
        this.setElevation(0);
    }


    /**
     * Expects a bare language code: "zh" and "ko" get one title line and a 120 dp cover, "ru" and
     * "pt" get three lines and 160 dp, and any other value, null included, gets two lines and 140
     * dp. A tagged code such as zh-CN falls to the default branch.
     */
    public void setDynamicStyleByLanguage(Context context, String language) {
        if (Locale.CHINESE.getLanguage().equals(language) || Locale.KOREA.getLanguage().equals(language)) {
            collapsingToolbarLayout.setMaxLines(1);
            CollapsingToolbarLayout.LayoutParams coverImageLayoutParams = (CollapsingToolbarLayout.LayoutParams) coverImageView.getLayoutParams();
            // Only the height field of the cover's existing layout params is changed; the same
            // params object is kept.
            coverImageLayoutParams.height = ScreenUtil.dip2px(context, 120f);
        } else if ("ru".equals(language) || "pt".equals(language)) {
            collapsingToolbarLayout.setMaxLines(3);
            CollapsingToolbarLayout.LayoutParams coverImageLayoutParams = (CollapsingToolbarLayout.LayoutParams) coverImageView.getLayoutParams();
            coverImageLayoutParams.height = ScreenUtil.dip2px(context, 160f);
        } else {
            collapsingToolbarLayout.setMaxLines(2);
            CollapsingToolbarLayout.LayoutParams coverImageLayoutParams = (CollapsingToolbarLayout.LayoutParams) coverImageView.getLayoutParams();
            coverImageLayoutParams.height = ScreenUtil.dip2px(context, 140f);
        }
    }


    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id, and each callback is sent only when a listener is
        // set.
        if (view.getId() == backImageView.getId()) {
            if (navigationListener != null) {
                navigationListener.onBack();
            }
        } else if (view.getId() == nextImageView.getId()) {
            if (navigationListener != null) {
                navigationListener.onNext();
            }
        }
    }



    public ImageView getCoverImageView() {
        return coverImageView;
    }

    public void setCoverImageView(Drawable drawable) {
        if (null != coverImageView) {
            coverImageView.setImageDrawable(drawable);
        }
    }

    /**
     * INVISIBLE keeps the button's space in the toolbar.
     */
    public void hideNavigateBack() {
        backImageView.setVisibility(View.INVISIBLE);
    }

    public void setTitleText(String title) {
        collapsingToolbarLayout.setTitle(title);
    }

    /**
     * True clears the collapsing title and shows the text in the separate TextView, and false does
     * the reverse; a null flag throws when unboxed.
     */
    public void setMultilineText(String title, Boolean ifMultiline) {
        if (ifMultiline) {
            collapsingToolbarLayout.setTitle("");
            titleTextView.setVisibility(VISIBLE);
            titleTextView.setText(title);
        } else {
            collapsingToolbarLayout.setTitle(title);
            titleTextView.setVisibility(GONE);
        }
    }


    /**
     * Callbacks for the back and next buttons, registered through setNavigationListener.
     */
    public interface NavigationListener {
        void onBack();

        void onNext();
    }
}
