/*
 * Builds a card from the hm_card_view layout, which every constructor inflates into this
 * LinearLayout. It exposes setters for the card's title, content text, icon and an overlay view.
 * Each setter writes straight to a child view that initView looks up once, so the setters can be
 * called at any time after construction.
 */
package com.quavorio.jblconnectplus.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavorio.ble.jbllink.R;

public class HMCardView extends LinearLayout {

  private TextView cardContent;
  private ImageView cardIcon;
  private TextView cardTitle;
  private View shadowLayout;

  private int dip2px(float value) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources()
        .getDisplayMetrics());
  }

  private void initView(Context context) {
    // attachToRoot is true, so the returned view is this layout itself, and the lookups below
    // search the inflated children.
    View view = LayoutInflater.from(context).inflate(R.layout.hm_card_view, this, true);
    cardTitle = (TextView) view.findViewById(R.id.card_title);
    cardContent = (TextView) view.findViewById(R.id.card_content);
    cardIcon = (ImageView) view.findViewById(R.id.card_icon);
    shadowLayout = view.findViewById(R.id.shadowLayout);
  }

  public HMCardView(Context context) {
    super(context);
    initView(context);
  }

  public HMCardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public HMCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  public void setContent(CharSequence contentStr) {
    if (cardContent != null) {
      cardContent.setText(contentStr);
    }
  }

  public void setContent(int contentStrResId) {
    if (cardContent != null) {
      cardContent.setText(contentStrResId);
    }
  }

  /**
   * Makes the icon visible before loading the image, so a card hidden through showIcon(false)
   * shows again once it is given an icon.
   */
  public void setIcon(int id) {
    if (cardIcon != null) {
      showIcon(true);
      cardIcon.setImageResource(id);
    }
  }

  public void setTitle(CharSequence title) {
    if (cardTitle != null) {
      cardTitle.setText(title);
    }
  }

  public void setTitle(int title) {
    if (cardTitle != null) {
      cardTitle.setText(title);
    }
  }

  public void showIcon(boolean showIcon) {
    if (cardIcon != null) {
      // INVISIBLE rather than GONE keeps the icon's space, so the title and content do not shift
      // when the icon is hidden.
      cardIcon.setVisibility(showIcon ? VISIBLE : INVISIBLE);
    }
  }

  /**
   * Reveals the overlay view and routes its clicks to the listener. Unlike the setters, this has
   * no null check, so the layout must contain shadowLayout.
   */
  public void showShadowLayoutClickListener(OnClickListener listener){
    shadowLayout.setVisibility(VISIBLE);
    shadowLayout.setOnClickListener(listener);
  }
}
