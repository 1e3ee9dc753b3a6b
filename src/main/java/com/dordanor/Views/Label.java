/*
 * A text view that builds its text through a StyleGuide.Style. Each setText wraps the text in a
 * Spannable and has the style apply it with one colour: the XML text colour in edit mode, an
 * explicit setColor value, or else the style's default. Style and colour can come from XML as
 * names looked up by reflection, and setStyle or setColor restyle by setting the current text
 * again. onMeasure shortens overflowing text with a literal "..." and keeps the full text, so that
 * setEllipsize(null) can restore it.
 */
package com.dordanor.Views;

import unnamed.Strings;


import com.dordanor.Utilities.StringsLocalizer;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Locale;

import androidx.appcompat.widget.AppCompatTextView;

import com.dordanor.colorize.R;

@Deprecated(
   since = "26.0"
)
public class Label extends AppCompatTextView {
   public StyleGuide.Style style;
   /**
    * Once true, the explicit colour replaces the style's default in setText.
    */
   public boolean colorSet = false;
   public int color;
   /**
    * Full text saved when onMeasure truncates; every setText clears it.
    */
   public CharSequence untruncatedText = null;

   /**
    * Returns null rather than an empty array when there are no StyleGuide.FontSpans.
    */
   private StyleGuide.FontSpan[] getCustomSpans() {
      CharSequence text = this.getText();
      if (text != null && text instanceof Spanned) {
         int length = text.length();
         Object[] spans = ((Spanned)text).getSpans(0, length, StyleGuide.FontSpan.class);
         if (spans != null && spans.length > 0) {
            return (StyleGuide.FontSpan[])spans;
         }
      }

      return null;
   }

   public int getColor() {
      return this.color;
   }

   public StyleGuide.Style getStyle() {
      return this.style;
   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      if (this.getEllipsize() == TextUtils.TruncateAt.END) {
         int maxLines = this.getMaxLines();
         if (maxLines >= 0 && this.getLineCount() > maxLines) {
            // Example: with maxLines 2 and the second line visibly ending at offset 50, the first
            // 47 characters are kept plus "...", so 50 characters are still shown.
            int endOfLastLine = this.getLayout().getLineVisibleEnd(maxLines - 1);
            CharSequence fullText = this.getText();
            if (endOfLastLine >= 3) {
               String newText = String.format("%s...", this.getText().subSequence(0, endOfLastLine - 3));
               this.setText(newText);
            }
            // Assigned after setText, because setText resets this field.
            this.untruncatedText = fullText;

            return;
         }
      }

   }

   public void setColor(int color) {
      if (this.color != color) {
         this.color = color;
         this.colorSet = true;
         // Existing FontSpans are recoloured in place and redrawn; text without them is restyled
         // through setText instead.
         StyleGuide.FontSpan[] customSpans = this.getCustomSpans();
         if (customSpans != null) {
            int count = customSpans.length;

            for(int i = 0; i < count; ++i) {
               StyleGuide.FontSpan s = customSpans[i];
               s.color = this.color;
            }

            this.invalidate();
         } else {
            this.setText(this.getText());
         }
      }
   }

   @Override
   public void setEllipsize(TextUtils.TruncateAt where) {
      if (where == null && this.untruncatedText != null) {
         this.setText(this.untruncatedText);
         this.untruncatedText = null;
      }

      super.setEllipsize(where);
   }

   public void setStyle(StyleGuide.Style style) {
      // null means REGULAR, and an unchanged style is not applied again.
      if (style == null) {
         style = StyleGuide.Style.REGULAR;
      }

      if (this.style != style) {
         this.style = style;
         this.setText(this.getText());
      }
   }

   @Override
   public final void setText(CharSequence text, TextView.BufferType type) {
      Spannable s = null;
      this.untruncatedText = null;
      // Null or empty text reaches style.apply as null.
      if (text != null && text.length() > 0) {
         if (text instanceof Spannable) {
            s = (Spannable)text;
         } else {
            s = new SpannableString(text);
         }
      }

      if (this.style == null) {
         this.style = StyleGuide.Style.REGULAR;
      }

      int defaultColor = 0;
      // Inside the layout editor the XML text colour is used.
      if (this.isInEditMode()) {
         defaultColor = this.getTextColors().getDefaultColor();
      } else if (this.colorSet) {
         defaultColor = this.getColor();
      } else {
         defaultColor = this.style.defaultColor();
      }

      Spannable styledText = this.style.apply(s, defaultColor);
      // Always stored as SPANNABLE, so spans such as the ones setColor edits can be changed later.
      super.setText(styledText, TextView.BufferType.SPANNABLE);
   }

   @Override
   public void setTextSize(float size) {
      // The size comes from the style, so this overload always throws.
      throw new RuntimeException("Must not set label's size. Apply the correct style instead.");
   }

   public Label(Context context) {
      this(context, null);
   }

   public Label(Context context, AttributeSet attrs) {
      super(context, attrs, 0);
      // Gives the view a style before any attribute calls setText.
      this.setStyle(null);
      this.setHorizontalFadingEdgeEnabled(true);
      TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Label, 0, 0);

      try {
         // The style and colour names are uppercased and looked up as public static fields.
         String colorStr = a.getString(R.styleable.Label_labelColorName);
         String styleStr = a.getString(R.styleable.Label_labelStyleName);
         if (styleStr != null) {
            String upperStyle = styleStr.toUpperCase(Locale.ROOT);
            try {
               // An unknown name throws here, gets logged, and leaves the current style.
               Field styleField = StyleGuide.Style.class.getField(upperStyle);
               this.setStyle((StyleGuide.Style)styleField.get(null));
            } catch (Exception e) {
               Log.w("Label", "Unable to set style " + e.getMessage());
            }
         }

         int color = 0;
         if (colorStr != null) {
            try {
               String upperColor = colorStr.toUpperCase(Locale.ROOT);
               // A colour name that fails to resolve is dropped silently, which leaves colorSet
               // false.
               Field f = StyleGuide.COLOR.class.getField(upperColor);
               color = f.getInt(null);
               this.setColor(color);
            } catch (Exception ignored) {
            }
         }

         String text = a.getString(R.styleable.Label_labelText);
         if (text != null) {
            // Text from XML goes through Strings.resolve before styling.
            this.setText(Strings.resolve(text));
         }
      } finally {
         a.recycle();
      }

   }
}
