/*
 * Shows each StatDisplayElement as a non-clickable list row made of an icon glyph, a tinted circle
 * and a two-line text. getView inflates the row layout, looks up the element's icon in
 * ArgusIconMap, tints the circle with the toolbar color that DetailsBackgroundColorResolver gives
 * for the ActivityDefinition, and builds the text with TextUtils.createCharSequenceRatio.
 */
package com.tellalio.android.argus.check_ins.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.details.DetailsBackgroundColorResolver;
import com.tellalio.android.argus.check_ins.details.sections.fragments.StatDisplayElement;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.List;

/**
 * Adapter which shows text with two lines with different sizes
 * with some ratio
 */
public class VerticalTwoLineStatAdapter extends ArrayAdapter<StatDisplayElement> {
   private ActivityDefinition activityDefinition;
   private final int firstLineColor;
   private final int secondLineColor;
   /**
    * Passed to createCharSequenceRatio together with both lines' text and colors.
    */
   private final float ratio = 0.97f;

   public VerticalTwoLineStatAdapter(Context context, List<StatDisplayElement> items, ActivityDefinition activityDefinition) {
      super(context, R.layout.fragment_stat_element_vertical, items);
      this.activityDefinition = activityDefinition;
      firstLineColor = ContextCompat.getColor(context, R.color.text_color);
      secondLineColor = ContextCompat.getColor(context, R.color.text_color);

   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater from = LayoutInflater.from(getContext());
      // A new row is inflated on every call and convertView is replaced rather than reused.
      convertView = from.inflate(R.layout.fragment_stat_element_vertical, parent, false);
      TextView statText = (TextView) convertView.findViewById(R.id.fragment_stat_element);
      CenteredCustomFontView icon = (CenteredCustomFontView) convertView.findViewById(R.id.fragment_stat_icon);
      RelativeLayout circleView = convertView.findViewById(R.id.circleView);
      StatDisplayElement item = getItem(position);
      // The mapped value is set as the icon view's text, so the icon is drawn as a glyph.
      String iconName = ArgusIconMap.getInstance().get(item.getIcon());
      icon.setText(iconName);

      int colorDrawable = DetailsBackgroundColorResolver.getToolbarColor(activityDefinition);
      // The check is strictly greater than LOLLIPOP, so API 21 itself takes the color filter
      // branch on the background drawable.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
         ViewCompat.setBackgroundTintList(circleView, ColorStateList.valueOf(colorDrawable));
      } else {
         Drawable background = circleView.getBackground();
         background.setColorFilter(colorDrawable, PorterDuff.Mode.SRC_ATOP);
      }

      // Hides the icon with GONE when the mapping gives an empty name, so it takes no space in the
      // row.
      icon.setVisibility(TextUtils.isEmpty(iconName) ? View.GONE : View.VISIBLE);
      CharSequence statCharSequence = TextUtils.createCharSequenceRatio(item.getFirstLine(), firstLineColor, item.getSecondLine(), secondLineColor, ratio);
      statText.setText(statCharSequence);
      return convertView;
   }

   @Override
   public boolean isEnabled(int position) {
      // Every row reports itself as disabled, so rows cannot be clicked or selected.
      return false;
   }


}
