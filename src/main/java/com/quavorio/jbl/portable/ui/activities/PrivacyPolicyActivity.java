/*
 * Shows a text screen whose content comes from PrivacyPolicyViewModel as tagged string pairs. The
 * observer is attached before load is called, and each update either sets plain text or sets text
 * with one fixed web address made tappable. Tapping that span opens the address in an outside
 * viewer, and the close icon finishes the activity.
 */
package com.quavorio.jbl.portable.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.quavorio.ble.jbllink.R;
import com.quavorio.jbl.portable.BaseViewModelFactory;
import com.quavorio.jbl.portable.BaseActivity;
import com.quavorio.jbl.portable.utils.Clickable;
import com.quavorio.jbl.portable.utils.ScreenUtil;

public class PrivacyPolicyActivity extends BaseActivity<PrivacyPolicyViewModel> {

  private ImageView infoCloseView;
  private TextView contentTextView = null;

  private View.OnClickListener closeClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      };

  /**
   * Marks the first occurrence of link inside text as a span that opens link with ACTION_VIEW. The
   * text must contain link. For example, if link starts at index 10 and is 20 characters long, the
   * span covers 10 to 30, with the end excluded.
   */
  private void setLinkText(final String link, String text) {
    SpannableString spannableText = new SpannableString(text);
    String linkText = link;

    int linkStart = spannableText.toString().indexOf(linkText);
    int linkEnd = linkStart + linkText.length();

    View.OnClickListener listener =
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_VIEW);

            intent.setData(Uri.parse(link));

            startActivity(intent);
          }
        };

    Clickable clickToLinkWeb =
        new Clickable(listener, getResources().getColor(R.color.text_color_light_black));

    spannableText.setSpan(clickToLinkWeb, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // LinkMovementMethod passes touches on the text to the span's click handler. A highlight color
    // of 0 is transparent, so a tap leaves no tinted background.
    contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
    contentTextView.setHighlightColor(0);
    contentTextView.setText(spannableText);
  }

  private void showText(String text) {
    contentTextView.setText(text);
  }

  @Override
  protected PrivacyPolicyViewModel createViewModel() {
    return new ViewModelProvider(getViewModelStore(), BaseViewModelFactory.getInstance())
        .get(PrivacyPolicyViewModel.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.privacy_policy_activity);
    ScreenUtil.setStatusBarColor(
        PrivacyPolicyActivity.this, getWindow(), ContextCompat.getColor(this, R.color.white), true);
    contentTextView = findViewById(R.id.text_view);
    infoCloseView = findViewById(R.id.image_view_info_close);
    infoCloseView.setOnClickListener(closeClickListener);
    viewModel.getContentUpdate().observe(this, new UpdateObserver());
    viewModel.load(getApplicationContext());
  }

  /**
   * Generic events are ignored on this screen.
   */
  @Override
  public void onChanged(Object event) {}

  private class UpdateObserver implements Observer<Pair<String, String>> {

    @Override
    public void onChanged(Pair<String, String> info) {
      // Tags match without regard to case, and any other tag, including null, is ignored.
      if ("UPDATE_LINK".equalsIgnoreCase(info.first)) {
        setLinkText("http://ec.europa.eu/info/law/law-topic/data-protection_en", info.second);
      } else if ("UPDATE_TEXT".equalsIgnoreCase(info.first)) {
        showText(info.second);
      }
    }
  }
}
