/*
 * Shows a product guide screen: onCreateView inflates the layout, tints the status bar, underlines
 * the pairing link, loads two product icons and wires click handling. Clicks on the fragment's own
 * controls go to onClick. Depending on the view, it closes the activity, toggles the
 * compatible-speaker list, or starts the supported-device list or pairing tutorial activity. Each
 * direct child of the R.id.layout group instead gets its own listener that reads the child's tag
 * and calls gotoPair. gotoPair swaps in a PairTutorialFragment through the view model. The view
 * field must be assigned before initClick runs, because initClick looks up the group through it.
 */
package com.quavorio.jbl.portable.ui.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.BaseFragment;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.tutorial.PairTutorialActivityTwo;
import com.quavorio.jbl.portable.ui.activities.SupportedDeviceListActivity;
import com.quavorio.jbl.portable.ui.customviews.AppImageView;
import com.quavorio.jbl.portable.utils.ScreenUtil;
import com.quavorio.jbl.portable.utils.UiUtils;

public class ProductsGuideFragment extends BaseFragment<ProductsGuideFragmentViewModel> implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView, kept so initClick can search it after inflation.
     */
    private View view;
    private LinearLayout compatibleListLayout;
    /**
     * Checkbox whose checked state decides whether compatibleListLayout is shown; onClick keeps
     * the two in step.
     */
    private AppCompatCheckBox showCompatibleListIv;

    private TextView howToPairTextView;
    public static final String TAG = "ProductsGuideFragment";


    @Override
    protected ProductsGuideFragmentViewModel createViewModel() {
        // The view model is scoped to this fragment's own ViewModelStore, so it lives as long as
        // the fragment and is not shared with the activity.
        return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance()).get(ProductsGuideFragmentViewModel.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_products_guide3, container, false);

        // The status bar is recoloured on every view creation through the activity's window, so an
        // activity must be attached at this point.
        ScreenUtil.setStatusBarColor(getContext(), getActivity().getWindow(), ContextCompat.getColor(getContext(), R.color.dashboar_gradient_end_color), true);
        AppImageView imageViewClose = view.findViewById(R.id.image_view_close);
        imageViewClose.setOnClickListener(this);

        howToPairTextView = (TextView) view.findViewById(R.id.how_to_pair);
        // The underline flag is added to the paint's existing flags, keeping the others set.
        howToPairTextView.getPaint().setFlags(howToPairTextView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        howToPairTextView.setOnClickListener(this);

        showCompatibleListIv = view.findViewById(R.id.show_compatible_speakers_list_iv);
        showCompatibleListIv.setOnClickListener(this);
        View tipsTextView = view.findViewById(R.id.check_compatible);
        tipsTextView.setOnClickListener(this);
        compatibleListLayout = view.findViewById(R.id.compatible_speakers_list_layout);
        // Both helpers run after the views above are looked up; initClick relies on the view field
        // assigned at the top of this method.
        initProductIconList(view);
        initClick();
        return view;
    }

    private void initProductIconList(View view) {
        ImageView iv_boombox2 = (ImageView) view.findViewById(R.id.iv_boombox2);
        // Both icons pass the same first code and differ only in the second, and both use
        // R.drawable.default_speaker and a 242 by 242 size.
        UiUtils.loadProductIcon(getContext(), iv_boombox2, "1f53", "00", R.drawable.default_speaker, 242, 242);
        ImageView iv_flip5_red = (ImageView) view.findViewById(R.id.iv_flip5_red);
        UiUtils.loadProductIcon(getContext(), iv_flip5_red, "1f53", "02", R.drawable.default_speaker, 242, 242);
    }


    private void initClick() {
        ViewGroup group = (ViewGroup) view.findViewById(R.id.layout);
        // Only direct children of the group get listeners, and each one replaces any listener the
        // child already had.
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mapping: tag "flip5" goes to type 1, "boombox2" to type 4, and no tag at all
                    // to type 2. Any other string tag does nothing. A tag must be a String, since
                    // it is cast without a check.
                    Object tag = v.getTag();
                    if (null != tag) {
                        String s = (String) tag;
                        if ("flip5".equals(s)) {
                            gotoPair(1);
                        } else if ("boombox2".equals(s)) {
                            gotoPair(4);
                        }
                    } else {
                        gotoPair(2);
                    }
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onChanged(@Nullable Object o) {

    }

    /**
     * Packs the speaker type under "speakerType" and reuses a fragment already registered as
     * "PairTutorialFragment" if there is one. Nothing happens when the host activity is not a
     * BaseActivity.
     */
    private void gotoPair(int id) {
        Bundle bundle = new Bundle();
        bundle.putInt("speakerType", id);
        if (getActivity() instanceof BaseActivity) {
            Fragment frag = ((BaseActivity) (getActivity())).getSupportFragmentManager().findFragmentByTag("PairTutorialFragment");
            if (frag == null) {
                frag = new PairTutorialFragment();
            }
            // Fragment.setArguments throws once a fragment's state is saved, so a reused fragment
            // in that state keeps its earlier speakerType.
            if (!frag.isStateSaved()) {
                frag.setArguments(bundle);
            }
            // The same fade animators are passed for entering, exiting and both pop directions.
            viewModel.replaceFragmentWithAnimation(frag, "PairTutorialFragment", true,
                    R.animator.fadin, R.animator.fadeout,
                    R.animator.fadin, R.animator.fadeout);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_close: {
                FragmentActivity activity = getActivity();
                // overridePendingTransition must follow finish directly for the close animation to
                // apply to this exit.
                activity.finish();
                activity.overridePendingTransition(R.anim.fade_in, R.anim.bottom_down_animation);
            }
            break;
            case R.id.show_compatible_speakers_list_iv:
                // The checkbox has already toggled itself when this listener runs, so visibility
                // follows the new checked state.
                if (showCompatibleListIv.isChecked()) {
                    compatibleListLayout.setVisibility(View.VISIBLE);
                } else {
                    compatibleListLayout.setVisibility(View.GONE);
                }
                break;
            // Clicking this view flips the checkbox and the list visibility together, so both stay
            // consistent.
            case R.id.text_view_tips_five:
                if (showCompatibleListIv.isChecked()) {
                    showCompatibleListIv.setChecked(false);
                    compatibleListLayout.setVisibility(View.GONE);
                } else {
                    showCompatibleListIv.setChecked(true);
                    compatibleListLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.check_compatible:
                Intent intent = new Intent(getActivity(), SupportedDeviceListActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.how_to_pair:
                Intent intent2 = new Intent(getActivity(), PairTutorialActivityTwo.class);
                getActivity().startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
