/*
 * Shows a dialog with a title, a message, a confirm button and an optional second button, and
 * reports which button was pressed through DialogListener. Callers set the texts and the
 * second-button flag through the setters. initView binds the views in onViewCreated, and onResume
 * copies those fields into them. onStart then sizes the window, and either button dismisses the
 * dialog before it calls the listener.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavorio.ble.jbllink.R;
import com.quavorio.ble.jbllink.utils.StatusBarUtils;
import com.quavorio.jbl.portable.JBLConnectBaseApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class HMIosStyleDialogFragment extends DialogFragment implements View.OnClickListener {

  public final static String TAG = HMIosStyleDialogFragment.class.getSimpleName();
  private DialogListener mListener;
  /**
   * Texts default to empty, so an unset title or message shows as blank instead of failing in
   * setText.
   */
  private String mMsg = "";
  private String okText = "";
  private String titleStr = "";
  private TextView mRuleTv;
  private TextView mConfirm;
  private TextView mSubConfirm;
  private TextView mTitle;
  private View mSubConfirmBtnContainer;
  private boolean ifShowSubConfirm;
  private String subConfirmStr = "";

  private void initView(View view) {
    mTitle = view.findViewById(R.id.dialog_title);
    mConfirm = view.findViewById(R.id.friendly_name_confirm);
    mSubConfirm = view.findViewById(R.id.dialog_sub_confirm_btn);
    mRuleTv = view.findViewById(R.id.rename_dialog_rules);
    mSubConfirmBtnContainer = view.findViewById(R.id.dialog_sub_confirm_container);
    mConfirm.setOnClickListener(this);
    mSubConfirm.setOnClickListener(this);
  }

  /**
   * Only clears the flag; the container is hidden at the next onResume.
   */
  public void hideSubConfirmButton() {
    ifShowSubConfirm = false;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.friendly_name_confirm:
        // Dismisses first and then notifies the listener; with no listener set, the click only
        // closes the dialog.
        dismiss();
        if (null != mListener) {
          mListener.onConfirm();
        }
        break;

      case R.id.dialog_sub_confirm_btn:
        dismiss();
        if (null != mListener) {
          mListener.onSubConfirm();
        }
        break;

      default:
        break;
    }

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savachedInstanceState) {
    // Replaces the window's default background with a fully transparent color, so only the
    // inflated layout is visible.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    return inflater.inflate(R.layout.ios_style_dialog, container, false);
  }


  @Override
  public void onResume() {
    super.onResume();
    // The views are filled here rather than in onViewCreated, so setter calls take effect the next
    // time the dialog resumes. Calls made while it is already showing are not reflected until
    // then.
    mRuleTv.setText(mMsg);
    mConfirm.setText(okText);
    mTitle.setText(titleStr);
    if (ifShowSubConfirm) {
      mSubConfirmBtnContainer.setVisibility(View.VISIBLE);
    } else {
      mSubConfirmBtnContainer.setVisibility(View.GONE);
    }
    mSubConfirm.setText(subConfirmStr);
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      DisplayMetrics dm = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
      // Uses the full screen width on screens narrower than 310dp, and otherwise a fixed 310dp
      // converted to pixels. For example, a 360dp screen gets 310dp, while a 300dp screen gets its
      // whole width.
      int width =
          StatusBarUtils.getScreenWidthDp(JBLConnectBaseApplication.getAppContext()) < 310 &&
              getActivity() != null ?
              StatusBarUtils.getScreenWidth(getActivity()) :
              StatusBarUtils.dpToPx(JBLConnectBaseApplication.getAppContext(), 310);
      dialog.getWindow()
          .setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initView(view);
  }

  public void setDialogListener(DialogListener listener) {
    mListener = listener;
  }

  public void setMsg(String msg) {
    mMsg = msg;
  }

  public void setOkText(String okText) {
    this.okText = okText;
  }

  public void setSubConfirmButton(String buttonText) {
    ifShowSubConfirm = true;
    subConfirmStr = buttonText;
  }

  public void setTitle(String title) {
    titleStr = title;
  }

  /**
   * Adds the fragment through a transaction instead of calling the base show. The reflection first
   * sets the base class's private mDismissed to false and mShownByMe to true, mirroring what the
   * base show sets.
   */
  @Override
  public void show(FragmentManager fragmentManager, String tag) {
    try {
      Class dialogClazz = Class.forName("androidx.fragment.app.DialogFragment");
      Constructor<?> clazzConstructor = dialogClazz.getConstructor();
      Object object = this;
      Field field = dialogClazz.getDeclaredField("mDismissed");
      field.setAccessible(true);
      field.set(object, false);

      field = dialogClazz.getDeclaredField("mShownByMe");
      field.setAccessible(true);
      field.set(object, true);
    } catch (Exception e) {
      // A failure is only printed; the fragment is still added below.
      e.printStackTrace();
    }

    FragmentTransaction ft = fragmentManager.beginTransaction();
    ft.add(this, tag);
    ft.commit();
  }

  /**
   * Callbacks for the two buttons; each one is called after the dialog has been dismissed.
   */
  public interface DialogListener {

    void onConfirm();

    void onSubConfirm();
  }
}
