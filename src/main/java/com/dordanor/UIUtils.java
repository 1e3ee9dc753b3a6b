package com.dordanor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.Core.Algo;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.VisibilityAwareImageView;
import com.dordanor.base.R;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowOrientationRules;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Various methods used in different places.
 */
@SuppressWarnings("WeakerAccess")
public final class UIUtils
{
   public static final long TOP_CARD_REFRESH_FREQ = 3000;

   /** Interface used for implementing a cutom predicate for breadth first search find method */
   public interface BFSCondition
   {
      boolean matches(View view);
   }


   /**
    * Interface for a view that can refresh his content due to a new top card being displayed
    */
   public interface TopCardContainer
   {
      void updateTopCard();
   }

   // Flags for setBarsAppearance
   public static final int STATUS_TRANSLUCENT = 0b00000001; // add translucent status bar flag
   public static final int STATUS_OPAQUE = 0b00000000; // no translucent status bar flag
   public static final int NAV_TRANSLUCENT = 0b00000010; // add translucent navigation bar flag
   public static final int NAV_OPAQUE = 0b00000000; // no translucent navigation bar flag
   public static final int BARS_TRANSPARENT = 0b00000100; // draw system bar backgrounds, layout without limits

   /**
    * The id is generated once per process when the class loads.
    */
   public static final int BACK_VIEW_ID = View.generateViewId();

   // Scale an image in a rect according to given scale type
   public enum ScaleType
   {
      Center, AspectFill, AspectFillTop, AspectFit, TopLeft, TopRight, BottomLeft, BottomRight, Fill
   }

   private static Rect gRect = new Rect();
   /*
    * Convert dp to pixels based on screen density.
    *
    * @param dp The dp
    * @param context Call when inside of a Context object
    * @return The value in pixels corresponding to the dp
    */
   public static float dpToPx(float dp, Context context)
   {
      return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
   }

   /*
    * Convert dp to pixels based on screen density.
    *
    * @param dp The dp
    * @param context Call when inside of a Context object
    * @return The value in pixels corresponding to the dp
    */
   public static int dpToPxi(float dp, Context context)
   {
      // Rounded to nearest. For example, 2 dp at a density of 2.625 is 5.25, which rounds to 5 px.
      return Math.round(dpToPx(dp, context));
   }

   /**
    * Layout a view in the center of its parent
    */
   public static void layoutCenterInParent(View view)
   {
      View parent = (View) view.getParent();
      layoutCenterInRect(0, 0, parent.getWidth(), parent.getHeight(), view);
   }

   /**
    * Layout a view in the center of its parent
    */
   public static void layoutCenterInParent(View view, int left, int top)
   {
      View parent = (View) view.getParent();
      // The parent's size is offset by left and top, so the view is centered in a rect of the
      // parent's size starting there.
      layoutCenterInRect(left, top, left + parent.getWidth(), top + parent.getHeight(), view);
   }

   /**
    * Layout a view in the center of a Rect
    */
   public static void layoutCenterInRect(int left, int top, int right, int bottom, View view)
   {
      int width = view.getMeasuredWidth();
      int height = view.getMeasuredHeight();

      // x is clamped to left, but y is not. Example: a 140 px wide view in a 0..100 rect gives x =
      // -20, clamped to 0, with right = min(140, 100) = 100. A view that is too tall still extends
      // above top.
      int x = left + (right - left - width) / 2;
      int y = top + (bottom - top - height) / 2;

      x = Math.max(x, left);

      view.layout(x, y, Math.min(x + width, right), y + height);
   }

   /**
    * Set the bounds of a drawable so that it is centered on the given point
    */
   public static void layoutCenterToPoint(Drawable drawable, int x, int y)
   {
      int width = drawable.getIntrinsicWidth();
      int height = drawable.getIntrinsicHeight();

      // An odd size loses a pixel: a width of 25 gives half 12 and bounds 24 wide.
      int halfWidth = width / 2;
      int halfHeight = height / 2;

      drawable.setBounds(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
   }

   /**
    * Calculate the bounds of an item of the rect's size inside the given bounds according to the
    * scale type. The result is stored in rect.
    */
   public static void scaleInRect(int left, int top, int right, int bottom, Rect rect, ScaleType type)
   {
      int width = rect.width();
      int height = rect.height();
      boolean center = true;
      int x = 0;
      int y = 0;

      switch (type)
      {
         case AspectFillTop:
         {
            // AspectFillTop fits the width only and anchors at top-left, so the height may
            // overflow or fall short of the bounds.
            float scale = (right - left) / (float) width;
            width = Math.round(width * scale);
            height = Math.round(scale * height);
            x = left;
            y = top;
            center = false;
            break;
         }

         case AspectFill:
         {
            int boundsWidth = right - left;
            int boundsHeight = bottom - top;
            float scale;

            // Example: bounds 200x100 with a 100x100 item. Scale 2 gives a height of 200, which
            // covers 100, so the result is 200x200 centered at y = -50.
            if (boundsWidth > boundsHeight)
            {
               scale = (float) boundsWidth / width;
               if (Math.round(scale * height) < boundsHeight)
               {
                  scale = (float) boundsHeight / height;
               }
            }
            else
            {
               scale = (float) boundsHeight / height;
               if (Math.round(scale * width) < boundsWidth)
               {
                  scale = (float) boundsWidth / width;
               }
            }

            width = Math.round(width * scale);
            height = Math.round(scale * height);
            break;
         }

         case AspectFit:
         {
            int boundsWidth = right - left;
            int boundsHeight = bottom - top;
            float scale;

            // Example: bounds 200x100 with a 400x100 item. Scale 1 gives a width of 400, which is
            // above 200, so the scale becomes 0.5, giving 200x50 centered at y = 25.
            if (boundsWidth > boundsHeight)
            {
               scale = (float) boundsHeight / height;
               if (Math.round(scale * width) > boundsWidth)
               {
                  scale = (float) boundsWidth / width;
               }
            }
            else
            {
               scale = (float) boundsWidth / width;
               if (Math.round(scale * height) > boundsHeight)
               {
                  scale = (float) boundsHeight / height;
               }
            }

            width = Math.round(width * scale);
            height = Math.round(scale * height);
            break;
         }

         case TopLeft:
            x = left;
            y = top;
            center = false;
            break;

         case TopRight:
            x = right - width;
            y = top;
            center = false;
            break;

         case BottomLeft:
            x = left;
            y = bottom - height;
            center = false;
            break;

         case BottomRight:
            x = right - width;
            y = bottom - height;
            center = false;
            break;

         case Fill:
            width = right - left;
            height = bottom - top;
            x = left;
            y = top;
            center = false;
            break;

         // Center (and any other type) keeps the item's size and is centered below.
         default:
            break;
      }

      if (center)
      {
         x = left + (right - left - width) / 2;
         y = top + (bottom - top - height) / 2;
      }

      rect.set(x, y, x + width, y + height);
   }

   /**
    * Set the bounds of a drawable inside the given bounds according to the scale type
    */
   public static void scaleInRect(int left, int top, int right, int bottom, Drawable drawable, ScaleType type)
   {
      // Shared rect to avoid allocations
      Rect rect = gRect;
      rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      scaleInRect(left, top, right, bottom, rect, type);
      drawable.setBounds(rect);
   }

   /**
    * Set the bounds of a drawable inside the given rect according to the scale type
    */
   public static void scaleInRect(Rect rect, Drawable drawable, ScaleType type)
   {
      scaleInRect(rect.left, rect.top, rect.right, rect.bottom, drawable, type);
   }

   public static PointF getCenterOfView(View view)
   {
      int[] locations = new int[2];
      view.getLocationOnScreen(locations);

      // This is the screen-space center with half pixels kept. A location of 10 with a width of 5
      // gives 12.5.
      float x = (locations[0] * 2 + view.getWidth()) / 2f;
      float y = (locations[1] * 2 + view.getHeight()) / 2f;

      return new PointF(x, y);
   }

   /**
    * Keep a strong reference to the animator target until the animation ends or is canceled.
    */
   public static void retainAnimatorTarget(ObjectAnimator animator)
   {
      animator.addListener(new Animator.AnimatorListener()
      {
         // The listener holds the target until end or cancel, so the target outlives other
         // references for the length of the animation.
         private Object strongRef = animator.getTarget();

         @Override
         public void onAnimationStart(Animator animator)
         {
         }

         @Override
         public void onAnimationEnd(Animator animator)
         {
            strongRef = null;
         }

         @Override
         public void onAnimationCancel(Animator animator)
         {
            strongRef = null;
         }

         @Override
         public void onAnimationRepeat(Animator animator)
         {
         }
      });
   }

   /*
    * Returns the color that's between two othe given, based on ratio.
    * Ratio is in range [0,1]
    * */
   public static int blendColors(int from, int to, float ratio)
   {
      // Ratio weights the first color: 1 returns from, 0 returns to. With ratio 0.25, a red of 200
      // in from and 0 in to gives 50. Channels are truncated, not rounded.
      final float inverseRatio = 1f - ratio;

      float r = Color.red(from) * ratio + Color.red(to) * inverseRatio;
      float g = Color.green(from) * ratio + Color.green(to) * inverseRatio;
      float b = Color.blue(from) * ratio + Color.blue(to) * inverseRatio;
      float a = Color.alpha(from) * ratio + Color.alpha(to) * inverseRatio;

      return Color.argb((int)a, (int)r, (int)g, (int)b);
   }

   /*
    * Returns the width and height of the screen.
    * */
   public static Point getScreenWidthAndHeight(Activity activity)
   {
      Point point = new Point();

      DisplayMetrics displayMetrics = new DisplayMetrics();
      // getMetrics, like getSize in hasSoftNav, may leave out the navigation bar area.
      activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      int height = displayMetrics.heightPixels;
      int width = displayMetrics.widthPixels;

      point.set(width, height);

      return point;
   }


   //TODO : Remove this method and use APIs
   // changes activity from translucent to whatever it was before
   public static void convertActivityFromTranslucent(Activity activity)
   {
      // Hidden Activity methods are reached by reflection. Any failure makes this a no-op.
      try
      {
         Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
         method.setAccessible(true);
         method.invoke(activity);
      }
      catch (Throwable ignored)
      {
      }
   }

   //TODO : Remove this method and use APIs
   // changes activity background to translucent
   public static void convertActivityToTranslucent(Activity activity)
   {
      try
      {
         Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
         getActivityOptions.setAccessible(true);
         Object options = getActivityOptions.invoke(activity);

         // If several nested classes match, the last one is kept. If none match, the lookup fails
         // and is swallowed like every other failure here.
         Class<?>[] classes = Activity.class.getDeclaredClasses();
         Class<?> translucentConversionListenerClazz = null;
         for (Class<?> clazz : classes)
         {
            if (clazz.getSimpleName().contains("TranslucentConversionListener"))
            {
               translucentConversionListenerClazz = clazz;
            }
         }

         Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
         convertToTranslucent.setAccessible(true);
         convertToTranslucent.invoke(activity, null, options);
      }
      catch (Throwable ignored)
      {
      }
   }

   // Returns the navigation bar height, or 0 when there is no soft navigation bar
   public static int getNavBarHeight()
   {
      return getNavBarHeight(null);
   }

   // Returns the navigation bar height, or 0 when there is no soft navigation bar
   public static int getNavBarHeight(Context context)
   {
      // A null context falls back to the application context. The multi-window check still needs
      // the original context, because only an Activity can answer it.
      Context ctx = (context != null) ? context : Application.get().getContext();

      if (hasSoftNav(ctx))
      {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context instanceof Activity)
         {
            try
            {
               if (((Activity)context).isInMultiWindowMode())
               {
                  return 0;
               }
            }
            catch (Exception ignored)
            {
            }
         }

         Resources resources = ctx.getResources();
         int orientation = resources.getConfiguration().orientation;
         int resourceId = 0;

         // Phones in non-portrait orientation read navigation_bar_width. Tablets read
         // navigation_bar_height_landscape.
         if (isTablet(ctx))
         {
            resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
         }
         else
         {
            resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
         }

         // getIdentifier returns 0 when the resource is absent, and the height is then 0.
         if (resourceId > 0)
         {
            return resources.getDimensionPixelSize(resourceId);
         }
      }
      return 0;
   }



   /*
    * Decode a bitmap from a path or a URL, scale it to fit a specific size and apply the exif orientation
    *
    * @param maxWidth  The maximum width of the bitmap
    * @param maxHeight The maximum height of the bitmap
    * @return the scaled bitmap, or null if decoding failed
    */
   public static Bitmap createScaledBitmapFromPath(String path, int maxWidth,
                                                   int maxHeight, boolean fromNetwork)
   {
      Matrix mat = new Matrix();
      int orientationToRestore;
      try
      {
         // Get the exif data so we can get the exif orientation
         ExifInterface exif = new ExifInterface(path);
         orientationToRestore = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      }
      catch (Exception ignored)
      {
         orientationToRestore = ExifInterface.ORIENTATION_NORMAL;
      }

      Bitmap bitmap = fromNetwork ? decodeSampledBitmapFromNetwork(path, maxWidth, maxHeight)
              : decodeSampledBitmapFromPath(path, maxWidth, maxHeight);
      Bitmap output  = null;

      if (bitmap != null)
      {
         output = Algo.createScaledBitmap(bitmap, maxWidth, maxHeight, orientationToRestore, false);

         // If the output is different from the original, recycle it
         if (output != bitmap)
         {
            bitmap.recycle();
         }
      }

      return output;
   }

   /* Decode the bitmap at the given path and scale it to the specific dimension
   *
   * @param path The path of the bitmap
   * @param dimension The maximum dimension (height and width) of the bitmap
   * @return
   */
   public static Bitmap createScaledBitmapFromPath(String path, int dimension)
   {
      return createScaledBitmapFromPath(path, dimension, false);
   }

   public static Bitmap createScaledBitmapFromPath(String path, int dimension, boolean fromNetwork)
   {
      return createScaledBitmapFromPath(path, dimension, dimension, fromNetwork);
   }

   /**
    * Decode and sample down bitmap from resources based on a suggested height and width. The height
    * and width are approximate and final bitmap will be in equal size or greater than the requested.
    *
    * @param context   The context whose resources contain the image data.
    * @param resId     The resource id of the image data.
    * @param reqWidth  The minimum width requested.
    * @param reqHeight The minimum height requested.
    * @return A decoded and sampled bitmap that is in equal size or greater than requested size.
    */
   public static Bitmap decodeSampledBitmapFromResource(Context context, int resId, int reqWidth,
                                                        int reqHeight)
   {
      Resources res = context.getResources();

      // First decode with inJustDecodeBounds=true to check dimensions
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      // This first pass only fills outWidth and outHeight and allocates no pixels.
      // inJustDecodeBounds must be reset before the real decode, or it returns null.
      BitmapFactory.decodeResource(res, resId, options);

      // Calculate inSampleSize
      options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

      // Decode bitmap with inSampleSize set
      options.inJustDecodeBounds = false;
      Bitmap srcBitmap = BitmapFactory.decodeResource(res, resId, options);

      return srcBitmap;
   }

   /**
    * Decode and sample down bitmap from file path based on a suggested height and width. The height
    * and width are approximate and final bitmap will be in equal size or greater than the requested.
    *
    * @param path      The path where the bitmap is stored.
    * @param reqWidth  The minimum width requested.
    * @param reqHeight The minimum height requested.
    * @return A decoded and sampled bitmap that is in equal size or greater than requested size.
    */
   public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight)
   {
      // First decode with inJustDecodeBounds=true to check dimensions
      final BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, options);

      // Calculate inSampleSize
      options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

      // Decode bitmap with inSampleSize set
      options.inJustDecodeBounds = false;
      Bitmap scaledBitmap = BitmapFactory.decodeFile(path, options);
      return scaledBitmap;
   }

   public static Bitmap decodeSampledBitmapFromNetwork(String path, int reqWidth, int reqHeight)
   {
      Bitmap scaledBitmap = null;
      byte[] buf;
      ByteArrayOutputStream content = new ByteArrayOutputStream();

      try (InputStream inputStream = new URL(path).openStream())
      {
         int numRead;

         buf = new byte[4096];
         // The loop stops on -1 (end of stream) and also on a read of 0 bytes.
         while ((numRead = inputStream.read(buf)) > 0)
         {
            content.write(buf, 0, numRead);
         }
      }
      catch (IOException e)
      {
         Log.e("UIUtils", "Unable to read bitmap from network " + path + ". Reason: " + e.getMessage());
         return null;
      }

      // The whole body is kept in memory because a network stream cannot be read a second time for
      // the bounds pass and the pixel pass.
      byte[] bufData = content.toByteArray();

      final BitmapFactory.Options options = new BitmapFactory.Options();

      options.inJustDecodeBounds = true;
      BitmapFactory.decodeByteArray(bufData, 0, bufData.length, options);

      // Calculate inSampleSize
      options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

      // Decode bitmap with inSampleSize set
      options.inJustDecodeBounds = false;

      scaledBitmap = BitmapFactory.decodeByteArray(bufData, 0, bufData.length, options);

      return scaledBitmap;
   }

   /**
    * Calculate an inSampleSize for use in a {@link android.graphics.BitmapFactory.Options} object
    * when decoding bitmaps using the decode* methods from {@link android.graphics.BitmapFactory}.
    * This implementation calculates the closest inSampleSize that is a power of 2 and will result in
    * the final decoded bitmap having a width and height equal to or larger than the requested width
    * and height.
    *
    * @param options   An options object with out* params already populated (run through a decode*
    *                  method with inJustDecodeBounds==true
    * @param reqWidth  The minimum width requested.
    * @param reqHeight The minimum height requested.
    * @return inSampleSize value that can be used to decode the bitmap according to the options
    * object and still have a minimum width and height requested.
    */
   public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
   {
      // Raw height and width of image
      final int height = options.outHeight;
      final int width = options.outWidth;
      int inSampleSize = 1;

      // Worked example: 4000x3000 requested at 1000x1000. The halves are 2000x1500, so 1 doubles
      // to 2, and 1000 > 1000 fails. Sampling by 2 gives 2000x1500, which is still at least the
      // requested size. A failed bounds decode leaves negative out sizes, and the result is then
      // 1.
      if (height > reqHeight || width > reqWidth)
      {
         final int halfHeight = height / 2;
         final int halfWidth = width / 2;

         // Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than the requested width and height
         while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
         {
            inSampleSize *= 2;
         }
      }

      return inSampleSize;
   }

   /**
    * The group itself is left unchanged. Only its descendants are enabled or disabled.
    */
   public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled)
   {
      int childCount = viewGroup.getChildCount();
      for (int i = 0; i < childCount; i++)
      {
         View view = viewGroup.getChildAt(i);
         view.setEnabled(enabled);
         if (view instanceof ViewGroup)
         {
            enableDisableViewGroup((ViewGroup) view, enabled);
         }
      }
   }

   public static void hideKeyboard(View view)
   {
      InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
   }

   /**
    * Toggles the virtual keyboard of an activity
    */
   public static void showKeyboard(Activity activity)
   {
      InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      // This is a toggle, so calling it while the keyboard is shown hides it.
      inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
   }

   /**
    * Shows the virtual keyboard after a few milliseconds
    * @param view
    * @param delayMS
    */
   public static void showKeyboard(View view) {
      showKeyboard(view, 0);
   }
   public static void showKeyboard(final View view, long delayMS) {
      view.postDelayed(new Runnable() {
         @Override
         public void run()
         {
            // showSoftInput acts on the focused view, so focus is requested first.
            view.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(view, 0);
         }
      }, delayMS);
   }

   /**
    * Shows the default permission dialog. Reason parameter may be used to redefine the default
    * reason message displayed in the dialog.
    * @param context
    * @param saving
    * @param reason  message explaining why permission may be needed
    */
   public static void showPermissionDialog(Context context, boolean saving)
   {
      showPermissionDialog(context, saving, null);
   }
   public static void showPermissionDialog(Context context, boolean saving, String reason)
   {
      String reasonMessage;

      // A null or empty reason picks a default message based on saving. Every string is passed
      // through the localizer.
      if (TextUtils.isEmpty(reason))
      {
         reasonMessage = saving ?
                 "You didn’t allow the required permission for saving photos" :
                 "Please grant the app permissions in order to continue";
      }
      else
      {
         reasonMessage = reason;
      }

      androidx.appcompat.app.AlertDialog.Builder builder
              = new AlertDialog.
              Builder(context).setMessage(StringsLocalizer.Localize(reasonMessage)).setPositiveButton
              (StringsLocalizer.Localize("Fix this"), new DialogInterface.OnClickListener()
      {
         @Override
         public void onClick(DialogInterface dialog, int which)
         {
            Utils.goToPermissionPage(context);
         }
      }).setNegativeButton(StringsLocalizer.Localize("Close"), null);

      builder.show();
   }

   /**
    * Apply a animateToolTip on the view with the given arrow orientation and text
    */
   public static Balloon animateToolTip(View widget, ArrowOrientation orientation, String text)
   {
      return animateToolTip(widget, orientation, text, null);
   }

   /**
    * Apply a animateToolTip on the view with the given arrow orientation and text
    *
    * @param view        to which animateToolTip should be attached
    * @param orientation of the tooltip
    * @param text        tooltip content
    * @param onDismiss   not used
    * @return the shown balloon, or null if view is null
    */
   public static Balloon animateToolTip(View view,
                                        ArrowOrientation orientation,
                                        String text,
                                        Runnable onDismiss)
   {
      if (view != null)
      {
         final float delta = 10f;
         // Top or bottom arrows nudge the tooltip vertically by 10 px. Left or right arrows nudge
         // it horizontally by -10 px.
         float xDelta = (orientation == ArrowOrientation.BOTTOM
                 || orientation == ArrowOrientation.TOP) ? 0f : -delta;
         float yDelta = (xDelta == 0) ? delta : 0;

         TranslateAnimation animation = new TranslateAnimation(0f, xDelta, 0f, yDelta);
         animation.setDuration(500);
         // Ten reverse repeats of 500 ms make 11 runs, about 5.5 s, which is past the 5000 ms
         // auto-dismiss.
         animation.setRepeatCount(10);
         animation.setRepeatMode(Animation.REVERSE);
         animation.setInterpolator(new LinearInterpolator());

         final Context context = view.getContext();
         BalloonAnimation anim = BalloonAnimation.FADE;

         Balloon balloon = new Balloon.Builder(context)
                 .setAutoDismissDuration(5000)
                 .setDismissWhenTouchOutside(false)
                 .setText(text)
                 .setTextSize(13f)
                 .setTextTypeface(StyleGuide.TYPEFACE.DEFAULT_SEMI_BOLD)
                 .setTextColor(Color.WHITE)
                 .setMargin(dpToPxi(2f, Application.get().getContext()))
                 .setPadding((int)view.getContext().getResources().getDimension(R.dimen.margin_tiny))
                 .setCornerRadius(dpToPxi(2f, Application.get().getContext()))
                 .setBackgroundColor(StyleGuide.COLOR.PRIMARY)
                 .setBalloonAnimation(anim)
                 .setArrowOrientation(orientation)
                 .setArrowOrientationRules(ArrowOrientationRules.ALIGN_ANCHOR)
                 .setArrowPositionRules((yDelta == 0f)
                         ? ArrowPositionRules.ALIGN_BALLOON
                         : ArrowPositionRules.ALIGN_ANCHOR)
                 .setArrowPosition(0.5f).build();

         // Choose the side by the orientation's position in ArrowOrientation
         switch (orientation.ordinal())
         {
            // This relies on the declaration order of ArrowOrientation. Reordering that enum
            // changes which side is used. An ordinal above 3 shows nothing.
            case 0:
               balloon.showAlignTop(view);
               break;
            case 1:
               balloon.showAlignBottom(view);
               break;
            case 2:
               balloon.showAlignRight(view);
               break;
            case 3:
               balloon.showAlignLeft(view);
               break;
            default:
               break;
         }

         balloon.getBodyWindow().getContentView().startAnimation(animation);

         return balloon;
      }

      return null;
   }

   /**
    * Show timed subtitles over the video inside the container while the video is attached
    * @param videoContainer holding the video and captions views
    * @param subtitleArr subtitles data
    */
   public static void addSubtitlesToVideo(final ViewGroup videoContainer, final JSONArray subtitleArr)
   {
      final VideoView videoView = (VideoView) videoContainer.findViewById(R.id.video);
      final Timer timer = new Timer();
      final Label subtitleView = (Label) videoContainer.findViewById(R.id.captions);

      subtitleView.setOutlineProvider(videoView.getOutlineProvider());
      subtitleView.setClipToOutline(true);
      subtitleView.setVisibility(View.VISIBLE);
      subtitleView.setAlpha(0f);

      final TimerTask timerTask = new TimerTask()
      {
         @Override
         public void run()
         {
            int position = -1;
            try
            {
               position = videoView.getCurrentPosition();
            }
            catch (Exception ignored)
            {
            }

            // If getCurrentPosition throws, position stays -1, and -1 / 1000 is 0 in integer
            // division, so the lookup runs as second 0 rather than as a negative time. Positions
            // are in milliseconds, so 4500 ms looks up second 4.
            final Integer subIndex = AssetsUtils.getSubtitleForPosition(subtitleArr, position / 1000);
            final String sub;

            if (subIndex.intValue() >= 0)
            {
               JSONObject subtitle = subtitleArr.optJSONObject(subIndex);
               int step = subtitle.optInt("Step", -1);
               String text = StringsLocalizer.localize(subtitle.optString("Text", ""),
                       new Object[]{subtitle.optString("TextArg", "")});
               if (step > 0)
               {
                  text = "#" + step + " " + text;
               }
               sub = text;
            }
            else
            {
               sub = null;
            }

            // Update only when the subtitle changed
            if (!subIndex.equals(subtitleView.getTag()))
            {
               subtitleView.setTag(subIndex);
               // The timer runs on its own thread, so all view changes are posted to the UI
               // thread.
               videoView.post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     ViewPropertyAnimator animator = subtitleView.animate();
                     // Fade out only when something is visible. With no new subtitle (sub is
                     // null), the fade out is the whole animation.
                     if (subtitleView.getAlpha() != 0f)
                     {
                        animator.alpha(0f);
                     }

                     if (sub != null)
                     {
                        animator.withEndAction(new Runnable()
                        {
                           @Override
                           public void run()
                           {
                              subtitleView.setText(sub);
                              subtitleView.animate().alpha(1f).start();

                              ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) subtitleView.getLayoutParams();
                              // Index 0 is styled as a heading aligned to the top of the video.
                              // Every later index is a caption with the gradient background.
                              if (subIndex.intValue() == 0)
                              {
                                 layoutParams.topToTop = R.id.video;
                                 subtitleView.setBackground(null);
                                 subtitleView.setStyle(StyleGuide.Style.H2);
                              }
                              else
                              {
                                 layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
                                 subtitleView.setBackground(videoContainer.getContext().getDrawable(R.drawable.caption_gradient));
                                 subtitleView.setStyle(StyleGuide.Style.H5);
                              }
                           }
                        });
                     }

                     animator.start();
                  }
               });
            }
         }
      };

      videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
      {
         @Override
         public void onViewAttachedToWindow(View view)
         {
            try
            {
               // A Timer cannot be rescheduled after cancel, and a TimerTask cannot be scheduled
               // twice, so a re-attach after a detach throws IllegalStateException here.
               timer.scheduleAtFixedRate(timerTask, 0, 100);
            }
            catch (IllegalStateException e)
            {
               // The timer was already canceled, start over with a new one
               timerTask.cancel();
               // Recovery drops the spent timer and task and removes this listener before
               // recursing, so each restart leaves exactly one listener and one live timer.
               timer.cancel();
               timer.purge();
               videoView.removeOnAttachStateChangeListener(this);
               addSubtitlesToVideo(videoContainer, subtitleArr);
            }
         }

         @Override
         public void onViewDetachedFromWindow(View view)
         {
            timerTask.cancel();
            timer.cancel();
         }
      });

      // Views attached only later are started by the attach listener instead.
      if (videoView.isAttachedToWindow())
      {
         timer.scheduleAtFixedRate(timerTask, 0, 100);
      }
   }

   /**
    * Pump a view to give a fun animation effect
    * @param view
    */
   public static void pumpAnimation(View view)
   {
      pumpAnimation(view, 1.1f, 1);
   }

   /**
    * Pump a view to give a fun animation effect
    * @param view The view to pump
    * @param scale Scale of the pump. Any scale greater than 1 is the max size and scales less than
    *              one is the min scale
    * @param numTimes Number of times to Pump. Pass in a negative number to run indefinitely
    */
   public static void pumpAnimation(View view, float scale, int numTimes)
   {
      // Any earlier animation is cleared first so that pumps do not stack.
      view.clearAnimation();

      // Pivots at 0.5 relative to self keep the pump centered on the view.
      ScaleAnimation animation = new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

      animation.setDuration(300);
      // With REVERSE, numTimes 1 grows and shrinks back over 600 ms. Negative counts mean
      // infinite.
      animation.setRepeatCount(numTimes);
      animation.setRepeatMode(Animation.REVERSE);
      animation.setInterpolator(new LinearInterpolator());
      view.startAnimation(animation);
   }

   /**
    * Fade zoom animation helper
    *
    * @param view     that will be animated
    * @param endTask  is executed at the end of animation
    */
   public static void zoomFadeAnimation(View view, Runnable endTask)
   {
      int duration = 500;

      float zoom = 3f;

      // The view is left at alpha 0 and scale 3. Callers must reset it before reuse.
      view.animate()
              .alpha(0f)
              .scaleX(zoom)
              .scaleY(zoom)
              .setDuration(duration)
              .withEndAction(endTask)
              .start();
   }


   /**
    * Image loop fade animation
    *
    * @param target will be animated
    * @param assets to be faded between
    */
   public static void imageFadeAnimation(VisibilityAwareImageView target, String[] assets)
   {
      imageFadeAnimation(target, assets, 600, 2000);
   }


   /**
    * Image loop fade animation
    *
    * @param target             will be animated
    * @param assets             to be faded between
    * @param transitionDuration the fade between duration in msec
    * @param transitionGap      the msec gap between transitions
    */
   public static void imageFadeAnimation(final VisibilityAwareImageView target,
                                         String[] assets,
                                         final int transitionDuration,
                                         final int transitionGap)
   {
      // Preload all frames to memory
      Context context = target.getContext();

      int size = assets.length;

      final Bitmap[] bitmaps = new Bitmap[size];
      for (int i = 0; i < size; i++)
      {
         bitmaps[i] = AssetsUtils.loadImageFromAssets(context, assets[i]);
      }

      // Assets must hold at least one entry, or this index throws.
      target.setImageBitmap(bitmaps[0]);

      // A single frame is shown still, with no loop and no listener.
      if (assets.length > 1)
      {
         target.setTag(R.id.image, 0);

         final Resources res = context.getResources();
         final Runnable runnable = new Runnable()
         {
            @Override
            public void run()
            {
               // Verify not detached
               if (!target.isAttachedToWindow())
               {
                  return;
               }

               final int index = (int) target.getTag(R.id.image);

               Drawable[] layers = new Drawable[2];

               layers[0] = new BitmapDrawable(res, bitmaps[index]);
               // The modulo wraps the last frame back to the first. With 3 assets the fades go
               // 0→1, 1→2, 2→0.
               layers[1] = new BitmapDrawable(res, bitmaps[(index + 1) % bitmaps.length]);

               TransitionDrawable crossfader = new TransitionDrawable(layers);
               // With cross-fade off, the first layer stays drawn under the incoming one instead
               // of fading out.
               crossfader.setCrossFadeEnabled(false);
               target.setImageDrawable(crossfader);
               crossfader.startTransition(transitionDuration);

               target.setTag(R.id.image, (index+1) % bitmaps.length);

               // The loop re-posts itself. It stops only when the view is detached or the
               // visibility listener removes the callback.
               target.postDelayed(this, transitionGap);
            }
         };

         target.setVisibilityChangedListener(new VisibilityAwareImageView.OnVisibilityChangedListener()
         {
            @Override
            public void onVisibilityChanged(int visibility)
            {
               // Pending runs are removed first so that repeated visibility changes never leave
               // two loops running. The loop is posted only from this listener.
               target.removeCallbacks(runnable);

               if (visibility == View.VISIBLE)
               {
                  target.postDelayed(runnable, transitionGap);
               }
            }
         });
      }
   }


   /**
    * Set the ligth/dark icons on the status bar. This is only relevant for API M and above
    */
   public static void setLightStatusBar(Window window, boolean use)
   {
      // This replaces every system UI visibility flag on the decor view, so other flags set
      // earlier are cleared as well.
      window.getDecorView().setSystemUiVisibility(
              use ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
   }


   /**
    * Create a shadow view that fades away along the given orientation
    */
   public static View createShadowView(Context context, GradientDrawable.Orientation orientation)
   {
      // The default shadow is black at alpha 30 of 255, fading to transparent.
      return createShadowView(context, orientation, Color.argb(30, 0, 0, 0));
   }

   /**
    * Create a shadow view that fades away along the given orientation
    */
   public static View createShadowView(Context context,
                                       GradientDrawable.Orientation orientation,
                                       int color)
   {
      GradientDrawable drawable = new GradientDrawable(orientation, new int[]{color, 0});

      View view = new View(context);
      view.setBackground(drawable);
      return view;
   }

   /**
    * Create a gradient linear gradient view
    */
   public static View createLinearGradientView(Context context, GradientDrawable.Orientation orientation, int[] colors)
   {
      GradientDrawable drawable = new GradientDrawable(orientation, colors);
      View view = new View(context);
      view.setBackground(drawable);
      view.setWillNotDraw(true);

      return view;
   }

   /**
    * Used for animation from the the bottom of the screen
    * @param view to animate
    * @param bottom from which the view's content should appear
    */
   public static void bounceAnimationFromBottom(View view, float bottom, long delay)
   {
      bounceAnimationFromBottom(view, bottom, delay, null);
   }

   public static void bounceAnimationFromBottom(View view, final float bottom, long delay, final Animator.AnimatorListener listener)
   {
      // The offset is applied immediately, so the view stays hidden below during the delay.
      view.setTranslationY(bottom);
      view.postDelayed(new Runnable()
      {
         @Override
         public void run()
         {
            ObjectAnimator objectAnimation = ObjectAnimator.ofFloat(view, "translationY", bottom, 0);
            objectAnimation.setDuration(800);
            objectAnimation.setInterpolator(new UIUtils.DordanorBounceInterpolator());

            if (listener != null)
            {
               objectAnimation.addListener(listener);
            }

            objectAnimation.start();
         }
      }, delay);
   }

   /**
    * Convert an html formatted string to a spanned text.
    *
    * @param source        The html source to convert
    * @return text in spanned form
    */
   public static Spanned htmlToSpanned(final String source)
   {
      return new Promise<Spanned>()
      {
         @Override
         protected Spanned execute()
         {
            Spanned result;
            result = Html.fromHtml(source, new Html.ImageGetter()
            {

               @Override
               public Drawable getDrawable(String source)
               {
                  // A failed image download gives a null drawable for that image only.
                  try (InputStream stream = new URL(source).openStream())
                  {
                     Bitmap bitmap = BitmapFactory.decodeStream(stream);
                     BitmapDrawable drawable = new BitmapDrawable(bitmap);
                     drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                     return drawable;
                  }
                  catch (Exception e)
                  {
                     e.printStackTrace();
                  }
                  return null;
               }
            }, null);
            return result;
         }

      }.waitResult();
   }

   /**
    * Set outline provider of a view to the shape of a rectangle
    * @param view to be updated
    */
   public static void applyRectOutlineProvider(View view)
   {
      view.setOutlineProvider(new ViewOutlineProvider()
      {
         @Override
         public void getOutline(View view, Outline outline)
         {
            outline.setRect(0, 0, view.getWidth(), view.getHeight());
         }
      });
   }

   public static void reverseChildrenOrder(ViewGroup viewGroup)
   {
      LinkedList<View> children = new LinkedList<>();

      for (int i = 0; i < viewGroup.getChildCount(); ++i)
      {
         children.add(viewGroup.getChildAt(i));
      }

      viewGroup.removeAllViews();

      // Children are collected before removal because removeAllViews empties the indices. Re-added
      // views keep their own layout params.
      for (int i = children.size() - 1 ; i >= 0; --i)
      {
         viewGroup.addView(children.get(i));
      }
   }

   /**
    * Retrieving bitmap from URL
    */
   public static Bitmap getBitmapFromURL(String url)
   {
      // Any failure, including a decode that yields no bitmap, returns null.
      try (InputStream inputStream = new URL(url).openStream())
      {
         return BitmapFactory.decodeStream(inputStream);
      }
      catch (Exception e)
      {
         return null;
      }
   }


   /**
    * Download the content of a URL into a temporary file. Returns null for content shorter than 10 bytes
    */
   public static File getFileFromUrl(URL url) throws IOException
   {
      // The cast accepts only HTTPS connections. Any other scheme throws ClassCastException, which
      // is not an IOException.
      HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
      try (InputStream is = con.getInputStream())
      {
         // getContentLength returns -1 when the length is unknown, so such responses also return
         // null.
         if(con.getContentLength() < 10)
         {
            return null;
         }
         // The file is created in the default temporary directory. Deleting it is left to the caller.
         File tempFile = File.createTempFile("tmp_", ".tmp");
         try (FileOutputStream out = new FileOutputStream(tempFile))
         {
            byte[] buffer = new byte[512];
            int length;

            while ((length = is.read(buffer))!=-1){
               out.write(buffer, 0, length);
            }
         }

         return tempFile;
      }
   }

   public static Drawable getTintedDrawable(int drawableId, Context context, int color)
   {
      // mutate keeps the tint from reaching other drawables loaded from the same resource, which
      // share its state.
      Drawable d = context.getResources().getDrawable(drawableId, null).mutate();
      d.setTint(color);
      return d;
   }

   /**
    * Returns the top margin needed on the window in order to avoid being drawn on the "notch" or camera hole
    * that in some manufacturers
    */
   public static int getWindowTopMargin(Activity activity)
   {
      int topPadding = 0;
      try
      {

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
         {
            // Root insets are null before the decor view is attached. The resulting exception is
            // logged and the margin stays 0.
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();

            if (windowInsets.getDisplayCutout() == null)
            {
               topPadding = getStatusBarHeight();
            }
            else
            {
               topPadding = windowInsets.getDisplayCutout().getSafeInsetTop();
            }
         }
         else
         {
            topPadding = getStatusBarHeight();
         }
      }
      catch (Exception e)
      {
         Log.w("UIUtils", "getWindowTopMargin exception " + e.getMessage());
      }

      return topPadding;
   }

   /**
    * Get status bar height
    * @return the status bar height
    */
   public static int getStatusBarHeight()
   {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      {
         WindowManager windowManager = (WindowManager)Application.get().getContext().getSystemService(Context.WINDOW_SERVICE);
         // On Q and above, a display cutout's safe inset replaces the resource value.
         DisplayCutout cutout = windowManager.getDefaultDisplay().getCutout();
         if (cutout != null)
         {
            return cutout.getSafeInsetTop();
         }
      }
      int result = 0;
      int resourceId = Application.get().getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
      if (resourceId > 0)
      {
         result = Application.get().getContext().getResources().getDimensionPixelSize(resourceId);
      }
      else
      {
         Log.w("UIUtils", "Unable to get status bar height, using constant");
         // The fallback is 24 dp, which is 72 px at a density of 3.
         result = dpToPxi(24, Application.get().getContext());
      }
      return result;
   }

   // Set the translucency of the status/navigation bars and whether the bars' backgrounds are drawn by the window
   public static void setBarsAppearance(Window window, final int flags)
   {
      int applyWindowFlags = 0;

      if ((flags & STATUS_TRANSLUCENT) != 0)
      {
         applyWindowFlags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
      }

      if ((flags & NAV_TRANSLUCENT) != 0)
      {
         applyWindowFlags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
      }

      if ((flags & BARS_TRANSPARENT) != 0)
      {
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      }
      else
      {
         window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      }

      // The mask covers both translucency bits, so any bit missing from flags clears that window
      // flag. Example: STATUS_TRANSLUCENT | BARS_TRANSPARENT (0b101) sets translucent status,
      // clears translucent navigation, and adds bar backgrounds and no-limits layout. The *_OPAQUE
      // constants are 0 and change nothing.
      window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, applyWindowFlags);
   }

   /**
    * Layout the window over the system bars
    * @param window
    * @param transparent
    */
   public static void layoutOverSystemBars(Window window, boolean transparent)
   {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
      {
         if (transparent)
         {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
         }
         else
         {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
         }
      }
      else
      {
         window.setDecorFitsSystemWindows(!transparent);
      }
   }

   /**
    * Show/Hide status bar
    */
   public static void showHideStatusBar(Window window, boolean show)
   {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
      {
         window.getDecorView().setSystemUiVisibility(show ? (window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_FULLSCREEN) : View.SYSTEM_UI_FLAG_FULLSCREEN);
      }
      else
      {
         WindowInsetsController wc = window.getInsetsController();
         if (show)
         {
            wc.show(WindowInsets.Type.statusBars());
         }
         else
         {
            wc.hide(WindowInsets.Type.statusBars());
            // While hidden, a swipe brings the status bar back only transiently.
            wc.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
         }
      }
   }

   /**
    * Set a solid color to a shape, gradient or color drawable
    */
   public static void setColorToDrawable(Drawable drawableObj, int color)
   {
      // Other drawable types are left unchanged.
      if (drawableObj instanceof ShapeDrawable)
      {
         ((ShapeDrawable) drawableObj).getPaint().setColor(color);
      }
      else if (drawableObj instanceof GradientDrawable)
      {
         ((GradientDrawable) drawableObj).setColor(color);
      }
      else if (drawableObj instanceof ColorDrawable)
      {
         ((ColorDrawable) drawableObj).setColor(color);
      }
   }

   /**
    * Returns true of point x, y is in the absolute window y coordinates is the view.
    * I.e, same cooardinates you receive from a MotionEvent.
    */
   public static boolean isPointInView(View view, int x, int y)
   {
      int[] viewLocation  = new int[2];
      view.getLocationOnScreen(viewLocation);

      int windowX = viewLocation[0];
      int windowY = viewLocation[1];
      int width = view.getWidth();
      int height = view.getHeight();
      
      // Edges are inclusive, and the bounds are screen coordinates, as from MotionEvent raw
      // positions.
      return x >= windowX && x <= windowX + width &&
          y >= windowY && y <= windowY + height;
   }

   // Returns the background color when the background is a ColorDrawable, 0 otherwise
   public static int getBackgroundColor(View view)
   {
      if (view == null)
      {
         return 0;
      }

      Drawable background = view.getBackground();
      if (background == null)
      {
         return 0;
      }

      // A transparent ColorDrawable and a missing background both return 0.
      if (background instanceof ColorDrawable)
      {
         return ((ColorDrawable) background).getColor();
      }

      return 0;
   }

   // Interpolator producing a damped bounce
   static public class DordanorBounceInterpolator implements Interpolator
   {
      /**
       * The amplitude acts as the decay time constant of the bounce. It is not a height.
       */
      double mAmplitude = 0.1;
      double mFrequency = 6;

      public DordanorBounceInterpolator()
      {

      }

      DordanorBounceInterpolator(double amplitude, double frequency)
      {
         mAmplitude = amplitude;
         mFrequency = frequency;
      }

      @Override
      public float getInterpolation(float time)
      {
         // This computes 1 - e^(-t/amplitude) * cos(frequency * t). With the defaults: t = 0 gives
         // 0, t = 0.3 gives about 1.011 (a small overshoot while the cosine is negative), and t =
         // 1 gives about 1.0. A larger amplitude makes the swings decay more slowly.
         return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) * Math.cos(mFrequency * time) + 1);
      }
   }

   /**
    * Create a button background
    */
   public static Drawable createButtonBackground(Context context)
   {
      return new RippleDrawable(
              ColorStateList.valueOf(StyleGuide.COLOR.TOUCH_INDICATOR_DARK),
              context.getDrawable(R.drawable.gradient_btn_bg),
              null);
   }

   /**
    * Create ripple background
    */
   public static RippleDrawable createRippleBackground(Drawable content)
   {
      return createRippleBackground(content, null);
   }

   /**
    * Create ripple background
    */
   public static RippleDrawable createRippleBackground(Drawable content, boolean darkTheme)
   {
      return createRippleBackground(content, null, darkTheme);
   }

   public static RippleDrawable createRippleBackground(Drawable content, Drawable mask)
   {
      // A missing darkTheme argument means the dark touch indicator.
      return createRippleBackground(content, mask, true);
   }

   public static RippleDrawable createRippleBackground(Drawable content, Drawable mask, boolean darkTheme)
   {
      return new RippleDrawable(
              ColorStateList.valueOf(darkTheme ? StyleGuide.COLOR.TOUCH_INDICATOR_DARK : StyleGuide.COLOR.TOUCH_INDICATOR_LIGHT),
              content,
              mask);
   }

   /**
    * Create ripple background from a color
    * If the color param is 0, the ripple has no content drawable
    */
   public static RippleDrawable createRippleColorBackground(int color)
   {
      if (color == 0)
      {
         // With no content and no mask, the ripple is not bounded by a shape.
         return createRippleBackground(null);
      }
      else
      {
         return createRippleBackground(new ColorDrawable(color));
      }
   }

   /** Perform a breadth first search on the forest defined by view's descendant to find the first view
    * that match the given predicate
    * @param view is the root of the tree
    * @param condition is the predicate that will be matched. Pass null to get null (can be useful)
    * @return the first descendant of view that matches the conditions in BFS order */
   public static View BFS(View view, BFSCondition condition)
   {
      // A null condition returns null before the root is examined.
      if (condition == null)
      {
         return null;
      }

      if (condition.matches(view))
      {
         return view;
      }

      Queue<View> queue = new LinkedList<>();
      queue.add(view);

      while (!queue.isEmpty())
      {
         View current = queue.remove();
         if (condition.matches(current))
         {
            return current;
         }

         // If it's a view group then add the children
         if (current instanceof ViewGroup)
         {
            ViewGroup viewGroup = (ViewGroup) current;

            // Children are queued in index order, so among views at the same depth the earlier
            // index wins.
            for (int i = 0; i < viewGroup.getChildCount(); i++)
            {
               queue.add(viewGroup.getChildAt(i));
            }
         }
      }

      return null;
   }

   /**
    * Get the window for a view whose context is an activity
    *
    * @param view that is inside the window
    * @return window object, or null if the view's context is not an activity
    */
   public static Window getWindowForView(View view)
   {
      if (view == null)
      {
         return null;
      }

      Context context = view.getContext();

      // A context that only wraps an Activity is not an Activity, so it yields null.
      if (context != null && context instanceof Activity)
      {
         return ((Activity) context).getWindow();
      }

      return null;
   }

   /**
    * Add a drawable to the end of a text view
    * @param textView to add the drawable to
    * @param text associated with the text view
    * @param drawable the drawable to add. If null, the text view will be set as is
    */
   public static void addDrawableToText(TextView textView, String text, Drawable drawable)
   {
      if (drawable == null)
      {
         textView.setText(text);
      }
      else
      {
         ImageSpan is = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
         // The span replaces only the last of three spaces. "Save" becomes "Save   " with the
         // image on index 6, leaving a two-space gap.
         String textWithSpaces = text + "   "; // Images are the offset in a weird way
         SpannableString ss = new SpannableString(textWithSpaces);
         ss.setSpan(is, ss.length() - 1, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
         textView.setText(ss);
      }
   }

   public static boolean isTablet(Context context)
   {
      // Large and xlarge screen layouts both count as tablets.
      return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
   }

   // A soft navigation bar takes part of the real display height
   public static boolean hasSoftNav(Context context)
   {
      Point realSize = new Point();
      Point size = new Point();

      WindowManager windowManager = (WindowManager)context.getSystemService(
              Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();

      display.getRealSize(realSize);
      display.getSize(size);

      // The real size includes system decor that getSize leaves out.
      return realSize.y > size.y;
   }
}
