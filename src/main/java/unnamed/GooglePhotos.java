/*
 * Connects the app to the Google Photos Library REST API. It covers sign-in and sign-out through
 * the Google sign-in client, a connection check on the saved account, album lookup and creation,
 * batch media creation, and the account footer and connect button. uploadPhotos calls startUpload
 * at once when every shot and sidecar file exists. Otherwise it hands the missing paths to
 * CloudUploader.downloadAll with a PhotosDownloadCallback. startUpload runs
 * BackgroundTaskGooglePhotos on its own thread behind a timed loading dialog. Every REST call goes
 * through performRawRestRequest, which signs the user out when the service answers 401
 * UNAUTHENTICATED.
 */
package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;




import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.amazonaws.util.IOUtils;
import com.dordanor.Utilities.MetadataUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Handles the connection to Google Photos
abstract public class GooglePhotos
{
	/**
	 * Album title for uploads: findAlbum matches it ignoring case, and createAlbum gives it to the
	 * new album.
	 */
	public static final String appName;
	/**
	 * Both scopes are requested at sign-in and sign-out. Only this one must be granted for
	 * isConnectedToPhotos to return true.
	 */
	public static final Scope appendScope;
    public static final Scope readOnlyScope;
	
	static {
		appName = "Colorize";
		appendScope = new Scope("https://www.googleapis.com/auth/photoslibrary.appendonly");
		readOnlyScope = new Scope("https://www.googleapis.com/auth/photoslibrary.readonly.appcreateddata");
	}
	
	//region Connections
	public static void handleLoginResult(ActivityResult result) {
		// A result without an intent, such as a canceled sign-in, is ignored. Otherwise the
		// broadcast and the event are sent only when an account is present and the status is a
		// success.
		if (result.getData() == null) {
			return;
		}
        GoogleSignInResult signInParser = Auth.GoogleSignInApi.getSignInResultFromIntent(result.getData());
		GoogleSignInAccount account = signInParser.getSignInAccount();
		if (account != null && signInParser.getStatus().isSuccess()) {
			Log.d("so2", "parseLoginResult: Signed in with account " + account);
			
			// signOut sends the same action, so one receiver can react to both sign-in and
			// sign-out.
			Intent newState = new Intent("com.dordanor.google_connect");
			LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(newState);
			EventLogger.logEvent("GOOGLE_PHOTOS_SIGNIN");
		}
	}
	
	public static void uploadPhotos(FragmentActivity source, List<QuadRecord> records) {
		// Each record adds its shot path when the file is absent, plus its sidecar path when
		// MetadataUtils returns one that is absent. For example, two records with one missing shot
		// and one missing sidecar give two paths.
		final List<String> missingFiles = new ArrayList<>();
		for(int i = 0;i < records.size();i++){
			File file = records.get(i).getShotFile();
			File xmpSidecarFile = MetadataUtils.getSidecarFile(records.get(i));
			if(!file.exists()){
				missingFiles.add(file.getAbsolutePath());
			}
			if(xmpSidecarFile != null && !xmpSidecarFile.exists()){
				missingFiles.add(xmpSidecarFile.getAbsolutePath());
			}
		}
		// With nothing missing the upload starts immediately, and any exception from startUpload
		// is logged rather than rethrown.
		if(missingFiles.isEmpty()){
			try {
				startUpload(source, records);
			} catch (Exception e) {
				Log.w("so2", "uploadPhotos: ERROR uploading " + e.getMessage(), e);
				e.printStackTrace();
			}
			return;
		}
		
		final FragmentManager fragmentManager = source.getSupportFragmentManager();
		// A Timer runs ProgressTimerTask with this dialog after 300 ms, and the timer is kept on
		// the dialog.
		LoadingDialogFragment.TimedLoadingDialogFragment dialog = new LoadingDialogFragment.TimedLoadingDialogFragment();
		(dialog.timer = new Timer()).schedule(new ProgressTimerTask(fragmentManager, dialog, "Loading"), 300L);
		
		// The callback receives the dialog, the records and the number of requested paths, 2 in
		// the example above.
		CloudUploader.instance.downloadAll(missingFiles, new PhotosDownloadCallback(dialog, source, records, missingFiles.size()));
	}
	
	public static void startUpload(FragmentActivity source, List<QuadRecord> records) {
		// The saved default account is read while holding the Storage instance's monitor. With no
		// account or no email, the method returns before creating a dialog or a thread.
		Storage signInStore = Storage.getInstance(BaseApplication.instance);
		GoogleSignInAccount gUser;
		synchronized (signInStore) {
			gUser = signInStore.getSavedDefaultGoogleSignInAccount();
		}
		String accountName = gUser == null ? null : gUser.getEmail();
		// The email becomes an Account of type com.google, which is what the upload task receives.
		final Account accountToUpload = accountName == null ? null : new Account(accountName, "com.google");
		if(accountToUpload == null){
			return;
		}
		
		// The no-argument Handler binds to the calling thread's Looper, so startUpload must be
		// called on a thread that has one, such as the main thread.
		final Handler handler = new Handler();
		final FragmentManager fragmentManager = source.getSupportFragmentManager();
		LoadingDialogFragment.TimedLoadingDialogFragment dialog = new LoadingDialogFragment.TimedLoadingDialogFragment();
		(dialog.timer = new Timer()).schedule(new ProgressTimerTask(fragmentManager, dialog, "SAVING"), 300L);
		dialog.setMessage(Strings.getString("Saving..."), true);
		// The dialog cannot be canceled during the upload, and its dismissTask state is handed to
		// the background task.
		dialog.cancelable = false;
		DialogState dialogState = dialog.dismissTask;
		// The upload runs on a separate named thread, keeping its network calls off the calling
		// thread.
		Thread uploadThread = new Thread(new BackgroundTaskGooglePhotos(accountToUpload, records, dialogState, handler, dialog, source), "GooglePhotosUpload");
		uploadThread.start();
	}
	
	public static void requestSignIn(ActivityResultLauncher<Intent> source) {
		// Requests both Photos scopes plus email and id. The email is later read by startUpload to
		// build the upload Account.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(readOnlyScope)
				.requestScopes(appendScope)
				.requestEmail()
				.requestId()
				.build();
		GoogleSignInClient signInClient = GoogleSignIn.getClient(BaseApplication.instance, gso);
		Intent signIntent = signInClient.getSignInIntent();
		source.launch(signIntent, null);
	}
	
	public static void signOut() {
		// Builds a client with the same scopes, then signs out and revokes access. Both calls
		// return tasks that are not awaited, so the broadcast can go out before they finish.
		GoogleSignInOptions mGoogleSignInOptions =  new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(readOnlyScope)
				.requestScopes(appendScope)
				.build();
		final GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(BaseApplication.instance, mGoogleSignInOptions);
		googleSignInClient.signOut();
		googleSignInClient.revokeAccess();
		Intent newState = new Intent("com.dordanor.google_connect");
		LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(newState);
		EventLogger.logEvent("GOOGLE_PHOTOS_SIGNOUT");
	}
	
	public static boolean isConnectedToPhotos() {
		Storage signInStore = Storage.getInstance(BaseApplication.instance);
		GoogleSignInAccount gUser;
		synchronized (signInStore) {
			gUser = signInStore.getSavedDefaultGoogleSignInAccount();
		}
		
		// With no saved account the set stays empty, so the scope check fails.
		Collection<Scope> accountScopes = new HashSet<>();
		if (gUser != null) {
			accountScopes = new HashSet<>(gUser.getGrantedScopes());
		}
		
		// The token counts as valid until five minutes before it expires
		boolean connected = (gUser != null) &&
				!gUser.isExpired() &&
						accountScopes.contains(appendScope);
		Log.d("so2", "isConnectedToPhotos: " + connected);
		return connected;
	}
	//endregion
	
	//region REST Helpers
	/** The Photos Library REST address of a path: system property colorize.googlephotos.url (the stand-in's) or the service's. */
	public static String getApiUrl(String path) {
		return System.getProperty("colorize.googlephotos.url", "https://photoslibrary.googleapis.com/") + path;
	}

	/**
	 * Sends one request with a bearer token and a JSON content type. Entries in headers are set
	 * afterwards and can override either. Returns the response body as text, or null on any
	 * failure.
	 */
	public static String performRawRestRequest(String urlStr, String accessToken, String method, byte[] data, HashMap<String,String> headers) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Authorization", "Bearer " + accessToken);
			connection.setRequestProperty("Content-Type", "application/json");
			
			if(headers != null){
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			
			// Output is enabled only when a body is given, as for POST. The GET in findAlbum
			// passes null.
			if (data != null) {
				connection.setDoOutput(true);
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(data);
				outputStream.close();
			}
			
			// getInputStream throws for error status codes, which sends control to the catch block
			// where the error body is read.
			InputStream inputStream = connection.getInputStream();
			return IOUtils.toString(inputStream);
		} catch (Exception e) {
			
			if(connection != null) {
				// Only a JSON error object with code 401 and status UNAUTHENTICATED, in any case,
				// triggers signOut. Failures while reading or parsing the error body are
				// swallowed, so the original exception is still logged below.
				try (InputStream inputStream = connection.getErrorStream()) {
					if(inputStream != null) {
						String error = IOUtils.toString(inputStream);
						Log.w("so2", "performRawRestRequest error " + error);
						JSONObject errorObject = new JSONObject(error).getJSONObject("error");
						if(errorObject.optInt("code") == 401) {
							String status = errorObject.optString("status", "");
							if(status.equalsIgnoreCase("UNAUTHENTICATED")) {
								Log.w("so2", "Unauthorized access to Google Photos Api, logging out");
								GooglePhotos.signOut();
							}
						}
					}
				} catch (Exception e2) {
				
				}
			}
			
			Log.w("so2", "Unable to perform REST request to Google: " + e.getMessage(), e);
			return null;
		} finally {
			// Runs on success and failure alike, after the body has been read into a string.
			if(connection != null) {
				connection.disconnect();
			}
		}
	}
	
	public static JSONObject performRestRequest(String urlStr, String accessToken, String method, byte[] data){
		// Returns null both when the request fails and when the body is not a JSON object, so
		// callers cannot tell the two apart.
		String result = performRawRestRequest(urlStr, accessToken, method, data, null);
		if (result == null) {
			return null;
		}
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			Log.w("so2", "performRestRequest: Unable to parse JSON " + e.getMessage(), e);
			return null;
		}
	}
	//endregion
	
	//region Album
	public static JSONObject findAlbum(String accessToken) {
		// Lists only albums this app created and returns the first whose title equals appName
		// ignoring case. Returns null when the request fails, the albums array is absent, or no
		// title matches.
		String url = getApiUrl("v1/albums?excludeNonAppCreatedData=true");
		JSONObject albumResult = performRestRequest(url, accessToken, "GET", null);
		if(albumResult == null) {
			return null;
		}
		
		JSONArray albums = albumResult.optJSONArray("albums");
		if(albums == null) {
			return null;
		}
		
		int counter = albums.length();
		for (int i = 0; i < counter; i++) {
			// Non-object entries in the array are skipped rather than ending the search.
			JSONObject album = albums.optJSONObject(i);
			if (album == null) {
				continue;
			}
			
			String aTitle = album.optString("title");
			if (GooglePhotos.appName.equalsIgnoreCase(aTitle)) {
				return album;
			}
		}
		
		return null;
	}
	
	public static JSONObject createAlbum(String accessToken) {
		String albumUrl = getApiUrl("v1/albums");
		// Produces the body { "album": { "title": "Colorize" } } by string concatenation.
		String putBody = "{ \"album\": { \"title\": \"" + GooglePhotos.appName + "\" } }";
		return performRestRequest(albumUrl, accessToken, "POST", putBody.getBytes(StandardCharsets.UTF_8));
	}
	//endregion


	//region Upload Photos
	public static int createMediaItems(String accessToken, String album, LinkedList<PendingUpload> items) throws JSONException {
		// Builds one batchCreate request from upload tokens already obtained for each item and
		// returns how many results report success. An empty list returns 0 without any request.
		String partitionUrl = getApiUrl("v1/mediaItems:batchCreate");

        JSONObject body = new JSONObject();
		if(album != null) {
			body.put("albumId", album);
		}

		JSONArray mediaItems = new JSONArray();
		for (PendingUpload item : items) {
            JSONObject entry = new JSONObject();
			// The photo's Title info becomes the description. A null value leaves the key out,
			// because JSONObject.put removes a key given null.
			Object itemTitle = item.photo.getInfo().get("Title");
			entry.put("description", itemTitle);

            JSONObject simpleMediaItem = new JSONObject();
			simpleMediaItem.put("fileName", item.photo.getShotName());
			simpleMediaItem.put("uploadToken", item.uploadToken);
			entry.put("simpleMediaItem", simpleMediaItem);
			mediaItems.put(entry);
		}

		int realItems = mediaItems.length();
		if(realItems == 0){
			Log.w("so2", "batchCreateMedia: MediaItems empty");
			return 0;
		}

		body.put("newMediaItems", mediaItems);

        JSONObject uploadResult = performRestRequest(partitionUrl, accessToken, "POST", body.toString().getBytes(StandardCharsets.UTF_8));
		if(uploadResult == null) {
			return 0;
		}
        JSONArray newMediaItemResults = uploadResult.optJSONArray("newMediaItemResults");
		// Counts results whose status message equals success, ignoring case. For example, results
		// with messages Success, OK and no status give 1. A failed request or a missing results
		// array also gives 0.
		if(newMediaItemResults != null) {
			int nbOfUploads = newMediaItemResults.length();

			int nbItemUploaded = 0;
			for (int i = 0; i < nbOfUploads; i++) {
                JSONObject result = newMediaItemResults.getJSONObject(i);
				JSONObject resultStatus = result.optJSONObject("status");
				if(resultStatus != null) {
					String resultMessage = resultStatus.optString("message");
					if ("success".equalsIgnoreCase(resultMessage)) {
						nbItemUploaded++;
					}
				}
			}
			return nbItemUploaded;
		} else {
			return 0;
		}
	}
	//endregion
	
	//region UI Elements
	public static String getAccountFooter() {
		// Returns an empty string when the allowGooglePhotos resource is false. Otherwise it
		// returns the text of a JSON asset prefixed with a comma and a space.
		if (!BaseApplication.instance.getResources().getBoolean(R.bool.allowGooglePhotos)) {
			return "";
		}
		
		if (GooglePhotos.isConnectedToPhotos()) {
			Storage signInStore = Storage.getInstance(BaseApplication.instance);
			GoogleSignInAccount googleAccount;
			synchronized (signInStore) {
				googleAccount = signInStore.getSavedDefaultGoogleSignInAccount();
			}

            // isConnectedToPhotos has just confirmed a saved account, which is read again here.
            // Its display name replaces the {NAME} placeholder in the localized text.
            String profileName = Strings.getLocalized("Connected to Google Photos as {NAME}").replace("{NAME}", googleAccount.getDisplayName());
            HashMap<String, String> accountParams = new HashMap<>();
			accountParams.put("<GNAME>", profileName);
			Uri photoUrl = googleAccount.getPhotoUrl();
			// Without a profile photo the icon value falls back to navigation/profile.
			String pUrl = photoUrl != null ? photoUrl.toString() : "navigation/profile";
			accountParams.put("<GICON>", pUrl);
			String disconnectFromDrive = Strings.getLocalized("Disconnect from Google Photos");
			accountParams.put("<SIGNOUT>", disconnectFromDrive);
           
            // The asset's <GNAME>, <GICON> and <SIGNOUT> placeholders are replaced with the values
            // built above.
            String rawAccountFooter = AssetUtils.loadJsonWithReplacements(BaseApplication.instance, "memos/google_account_footer.json", accountParams);
			return ", " + rawAccountFooter;
		} else {
			String rawLoginFooter = AssetUtils.loadJson(BaseApplication.instance, "memos/google_login_footer.json");
			return ", " + rawLoginFooter;
		}
	}
	
	@NonNull
	public static Label createConnectButton(Context clickContext) {
		// The margin is truncated to whole pixels, and half of it becomes the top and bottom
		// padding.
		int defaultMargin = (int) clickContext.getResources().getDimension(R.dimen.default_margin);
		Label backup = new Label(clickContext, null);
		backup.setBackgroundResource(R.drawable.topcard_bg);
		// The label reads Save when an account with the append scope is connected, and Connect
		// otherwise.
		if (isConnectedToPhotos()) {
			backup.setText(Strings.getLocalized("Save to Google Photos"));
		} else {
			backup.setText(Strings.getLocalized("Connect to Google Photos"));
		}
		backup.setGravity(Gravity.CENTER);
		backup.setStyle(StyleGuide.Style.H5);
		backup.setColor(StyleGuide.COLOR.TEXT_BODY);
        LinearLayout.LayoutParams backupLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		backupLP.gravity = Gravity.CENTER;
		backupLP.setMargins(defaultMargin, 0, defaultMargin, 0);
		Drawable driveIcon = ContextCompat.getDrawable(clickContext, R.drawable.drive_icon);
		backup.setCompoundDrawablesRelativeWithIntrinsicBounds(driveIcon, null, null, null);
		backup.setCompoundDrawablePadding(defaultMargin);
		// The right padding mirrors the icon side so the centered text stays centered. With a 16
		// px margin and a 48 px icon, the left side takes 16 + 48 + 16 = 80 px and the right side
		// 48 + 32 = 80 px.
		backup.setPadding(defaultMargin, defaultMargin / 2, driveIcon.getIntrinsicWidth() + (defaultMargin * 2), defaultMargin / 2);
		backup.setLayoutParams(backupLP);
		float backupElevation = clickContext.getResources().getDimension(R.dimen.elevation_default);
		backup.setElevation(backupElevation);
		return backup;
	}
	//endregion
	
}
