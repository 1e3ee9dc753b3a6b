/*
 * Runs one of two background jobs chosen by taskType, reading its inputs from four untyped fields
 * that each case casts to the types it needs. Case 0 logs in with a Google token through the
 * view's user store, then either shows an error dialog or updates the user's details, registers
 * the token on its own thread and posts a follow-up to the view's handler. Case 1 loads a bitmap
 * from app assets or from a URL cached in the cache directory, and on success posts setImageBitmap
 * through the given handler. Other taskType values do nothing.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;


import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.dordanor.Views.VisibilityAwareImageView;
import com.dordanor.share.ShareSinglePhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class BackgroundTask4 implements Runnable {
   public final Object dataArg;
   public final Object targetArg;
   public final int taskType;
   public final Object stringArg;
   public final Object callbackArg;

   @Override
   public final void run() {
      switch (this.taskType) {
         case 0: {
            String token = (String) this.callbackArg;
            String email = (String) this.stringArg;
            GoogleSignInAccount account = (GoogleSignInAccount) this.dataArg;
            AccountView view = (AccountView) this.targetArg;
            try {
               LoginResult result = view.userStore.login(email, null, token, null, null, null, null);
               // The error dialog appears only on the LOGIN screen; in any other state an unknown
               // Google id still falls through to the details update below.
               if (view.state == ScreenState.LOGIN && result == LoginResult.LOGIN_ERROR_UNKNOWN_GOOGLE_ID) {
                  view.hideDialogsIfNeeded();
                  Activity context = (Activity) view.getContext();
                  BaseApplication.instance.getClass();
                  PopupFragment.showErrorDialog(context,
                        "We looked everywhere and couldn't find any accounts associated with this Google account.");
               } else {
                  try {
                     // A missing photo URL throws here and is swallowed, so it never aborts the
                     // login.
                     view.facebookPhotoId = account.getPhotoUrl().toString();
                  } catch (Exception ignored) {
                  }
                  JSONObject details = new JSONObject();
                  details.put("FirstName", account.getGivenName());
                  details.put("LastName", account.getFamilyName());
                  // The mail is changed and sent only when login reported an unknown Google id,
                  // which can reach this branch only outside the LOGIN state.
                  if (email != null && result == LoginResult.LOGIN_ERROR_UNKNOWN_GOOGLE_ID) {
                     view.userStore.changeMail(email);
                     details.put("GoogleMail", email);
                  }
                  view.userStore.getClass();
                  view.userStore.updateUserDetailsAsync(details);
                  view.userStore.getClass();
                  // Token registration runs on a separate named thread, so this task does not wait
                  // for it before posting the result.
                  new Thread(new TokenRegistrationTask(token, 0), "RegisterGoogleToken").start();
                  view.handler.post(new RunnableTask2(this, result, token, 3));
               }
            } catch (Exception e) {
               Log.d("devlog", "exception: " + e.toString());
               try {
                  // Waits half a second before hiding dialogs and showing the message; an
                  // interrupt during the wait skips the dialog entirely.
                  Thread.sleep(500L);
                  view.hideDialogsIfNeeded();
                  PopupFragment.showErrorDialog((Activity) view.getContext(), e.getLocalizedMessage());
               } catch (InterruptedException ignored) {
               }
            }
            return;
         }
         case 1: {
            VisibilityAwareImageView imageView = (VisibilityAwareImageView) this.dataArg;
            Handler handler = (Handler) this.callbackArg;
            View screen = (BenefitScreen) this.targetArg;
            String path = (String) this.stringArg;
            try {
               // Any path without "http" is read from assets, with "images/" rewritten, e.g.
               // "images/a.png" opens "Images/a.png".
               if (!path.contains("http")) {
                  String assetPath = path.replace("images/", "Images/");
                  InputStream stream = screen.getContext().getAssets().open(assetPath);
                  Bitmap bitmap = BitmapFactory.decodeStream(stream);
                  stream.close();
                  handler.post(() -> imageView.setImageBitmap(bitmap));
               } else {
                  String[] parts = path.split("/");
                  File cached = new File(screen.getContext().getCacheDir().getAbsolutePath(), parts[parts.length - 1]);
                  if (!cached.exists()) {
                     URLConnection connection = new URL(path).openConnection();
                     // Downloading to a random temporary name keeps a partial file from ever
                     // appearing under the cached name.
                     String tempPath = screen.getContext().getCacheDir().getAbsolutePath() + "/"
                           + UUID.randomUUID().toString();
                     File tempFile = new File(tempPath);
                     InputStream inputStream = connection.getInputStream();
                     OutputStream stream = null;
                     byte[] buffer = new byte[1024];
                     int written = 0;
                     try {
                        stream = new FileOutputStream(tempFile);
                        while (true) {
                           int read = inputStream.read(buffer);
                           if (read == -1) {
                              break;
                           }
                           stream.write(buffer, 0, read);
                           written += read;
                        }
                     } catch (IOException e) {
                        if (stream != null) {
                           stream.close();
                        }
                        inputStream.close();
                        tempFile.delete();
                        throw e;
                     }
                     stream.close();
                     inputStream.close();
                     // Only a non-empty download is moved to the cached name; otherwise decodeFile
                     // finds no file and yields null.
                     if (written > 0) {
                        tempFile.renameTo(cached);
                     }
                  }
                  Bitmap bitmap = BitmapFactory.decodeFile(cached.getAbsolutePath());
                  handler.post(() -> imageView.setImageBitmap(bitmap));
               }
            } catch (Exception ignored) {
            }
            return;
         }
         default:
            return;
      }
   }

   /**
    * Parameter order differs from field order: target, text, callback, data, then type.
    */
   public BackgroundTask4(Object target, Object text, Object callback, Object data, int type) {
      this.taskType = type;
      this.stringArg = text;
      this.callbackArg = callback;
      this.dataArg = data;
      this.targetArg = target;
   }
}
