/*
 * Builds the info tab. onCreateView inflates the layout and looks up its text views, and clicks on
 * five of them open the language, legal, FAQ or add-product screens. Each onResume reapplies the
 * stored language and rewrites every label through onRefresh, so the text changes after a language
 * switch. onResume also lifts the SupportDevicesParse update block that the add-product click
 * sets, then reinitializes the parser. initView has to fill the fields before onRefresh runs,
 * because onRefresh dereferences them without null checks.
 */
package com.quavorio.jbl.portable.ui.activities.maintab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.quavorio.jbl.portable.BaseFragment;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;
import com.quavorio.jbl.portable.R;
import com.quavorio.jbl.portable.ui.activities.LanguageActivity;
import com.quavorio.jbl.portable.ui.activities.LegalActivity;
import com.quavorio.jbl.portable.ui.activities.OpenJBLOneActivity;
import com.quavorio.jbl.portable.ui.activities.addProduct.AddProductActivity;
import com.quavorio.jbl.portable.ui.activities.addProduct.parser.SupportDevicesParse;
import com.quavorio.jbl.portable.ui.customviews.CustomFontTextView;
import com.quavorio.jbl.portable.utils.UiUtils;

/**
 * info fragment
 */
public class InfoFragment extends BaseFragment<InfoViewModel> implements View.OnClickListener, MainTabActivity.LanguageChangeListener{

    private CustomFontTextView languageTextView;
    private CustomFontTextView legalTextView;
    private CustomFontTextView faqTextView;
    private CustomFontTextView appVersionNameTextView; // Version Name
    private CustomFontTextView appPreferenceTextView;
    private CustomFontTextView appProductManagement;
    private CustomFontTextView supportTextView;

    private static final int COUNTS = 10;
    private int clickCount = 0;

    private CustomFontTextView addNewProduct;

    @Override
    protected InfoViewModel createViewModel() {
        // The view model comes from this fragment's own ViewModelStore, so it lives as long as the
        // fragment and not as long as the host activity.
        return new ViewModelProvider(this.getViewModelStore(), BaseViewModelFactory.getInstance()).get(InfoViewModel.class);
    }

    @Override
    public void onChanged(Object o) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is returned rather than attached; the fragment manager adds it to the
        // container.
        View view = inflater.inflate(R.layout.fragment_info, null, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from LanguageActivity shows the labels in the newly
        // chosen language.
        onRefresh();
        // Undoes the block set just before AddProductActivity opens, so parser updates start again
        // once this tab is visible. The parser is then initialized with the application context.
        SupportDevicesParse.INSTANCE.blockDataUpdateWhenAddProductOpened(false);
        SupportDevicesParse.INSTANCE.init(JBLConnectBaseApplication.getAppContext());
    }


    private void initView(View view){
        appPreferenceTextView = (CustomFontTextView) view.findViewById(R.id.tv_app_preference);
        supportTextView = (CustomFontTextView) view.findViewById(R.id.tv_support);
        languageTextView = (CustomFontTextView) view.findViewById(R.id.tv_language);
        // Five views get this listener: language, legal, FAQ, version name and add product. The
        // preference, support and product-management views stay plain labels.
        languageTextView.setOnClickListener(this::onClick);

        legalTextView = (CustomFontTextView) view.findViewById(R.id.tv_legal);
        legalTextView.setOnClickListener(this::onClick);

        faqTextView = (CustomFontTextView)view.findViewById(R.id.tv_faq);
        faqTextView.setOnClickListener(this::onClick);

        appVersionNameTextView = (CustomFontTextView) view.findViewById(R.id.tv_app_version_name);
        appVersionNameTextView.setOnClickListener(this::onClick);

        appProductManagement = (CustomFontTextView) view.findViewById(R.id.tv_app_product_preference);

        addNewProduct = (CustomFontTextView)view.findViewById(R.id.tv_add_new_product);
        addNewProduct.setOnClickListener(this::onClick);
    }

    private void tryStartDebugConfiguration() {
    }

    @Override
    public void onClick(View view) { // onClick handler
        // Each branch matches the clicked view's id against a field's id. The version-name branch
        // compares against the resource id directly, which is the same value.
        if (view.getId() == languageTextView.getId()) {	// Language listener
            Intent activity_language = new Intent(getContext(), LanguageActivity.class);
            startActivity(activity_language);
        }else if (view.getId() == legalTextView.getId()) { // Legal listener
            Intent activity_legal = new Intent(getContext(), LegalActivity.class);
            startActivity(activity_legal);
        }else if(view.getId() == R.id.tv_app_version_name){
            tryStartDebugConfiguration();
        }
        else if (view.getId() == faqTextView.getId()) { // FAQ listener
            Intent in = new Intent(JBLConnectBaseApplication.getAppContext(), OpenJBLOneActivity.class);
            in.putExtra("DEVICE_KEY", "DeviceName");
            startActivity(in);
        }else if(view.getId() == addNewProduct.getId()){
            // The block is set before the activity starts, and onResume clears it when the user
            // returns to this tab.
            SupportDevicesParse.INSTANCE.blockDataUpdateWhenAddProductOpened(true);
            Intent toAddProduct = new Intent(JBLConnectBaseApplication.getAppContext(), AddProductActivity.class);
            startActivity(toAddProduct);
        }
    }

    @Override
    public void onRefresh() {

        //set the according text here when switching language
        String language = UiUtils.getCurrentLanguage(getContext());
        // The language must be applied first, so that the getString calls below resolve in that
        // language.
        UiUtils.changeLanguage(getContext(), language);
        appPreferenceTextView.setText(getString(R.string.app_preference));
        supportTextView.setText(getString(R.string.support));
        languageTextView.setText(getString(R.string.language));
        legalTextView.setText(getString(R.string.legal));
        faqTextView.setText(getString(R.string.faq));
        addNewProduct.setText(getString(R.string.add_new_product));
        appProductManagement.setText(getString(R.string.product_management));
        // The app_version label and a fixed version string are the two format arguments for the
        // version template.
        appVersionNameTextView.setText(String.format(getResources().getString(R.string.jbllink_app_version), getResources().getString(R.string.app_version), "6.9.12"));
        ((MainTabActivity)getActivity()).setTitleTextView();
    }
}
