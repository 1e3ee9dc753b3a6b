/*
 * Shows a dialog with a memo built from the "memos/computer_access.json" asset, filled in with the
 * user's email and, in mini apps, a background color entry. Memo actions lead three ways. "MAIL"
 * checks the typed address, changes the account email, sends the portal link on a worker thread,
 * then closes everything and shows a confirmation. "QR" closes the dialog and opens a QR reader
 * wired to the callback given to the constructor. Any other action just closes the dialog. The
 * toolbar lies flat until the memo is scrolled.
 */
package com.dordanor.desktop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.dordanor.Account.AccountView;
import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.QRReaderDialog;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.util.HashMap;

public class DesktopAccessDialog extends DordanorDialogFragment
{
	// --------------------------------------------------------------------------------------------
	// Fields
	// --------------------------------------------------------------------------------------------
	private final QRReaderDialog.QRReaderCallback mReaderCallback;
	
	// --------------------------------------------------------------------------------------------
	// Constructor
	// --------------------------------------------------------------------------------------------
	public DesktopAccessDialog(QRReaderDialog.QRReaderCallback readerCallback)
	{
		mReaderCallback = readerCallback;
	}

	// --------------------------------------------------------------------------------------------
	// Methods
	// --------------------------------------------------------------------------------------------
	private String getMemoStr()
	{
		// Placeholder tokens the asset loader replaces in the JSON text before the memo parses it.
		HashMap<String, String> vars = new HashMap<>();

		vars.put("<EMAIL>", CloudUploader.getUserMail());
		// The mini-app value is a whole JSON key/value pair with a trailing comma, and the empty
		// string removes it entirely, so the asset stays valid JSON either way.
		vars.put("<BG_COLOR>", Application.get().isMiniApp() ? "\"BgColor\" : \"LIGHT_BG_MINIAPPS\"," : "");

		return AssetsUtils.loadJsonFromAssets(getContext(), "memos/computer_access.json", vars);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.container_and_toolbar, container, false);

		final Toolbar toolbar = root.findViewById(R.id.toolbar);
		{
			// Starts flat because the memo starts at scroll position 0; the scroll listener below
			// keeps this in step.
			toolbar.setElevation(0.0f);
			toolbar.setNavigationIcon(IconFactory.getIconDrawable("item/controllers/close", StyleGuide.COLOR.TITLE));
			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					DesktopAccessDialog.this.dismissAllowingStateLoss();
				}
			});
		}

		final NataliTaliMemo memo = new NataliTaliMemo(
				inflater.getContext(),
				getMemoStr(),
				new NataliTaliMemo.OnActionListenerWithData()
				{
					@Override
					public void doActionWithData(NataliTaliMemo nataliTaliMemo, String actionId)
					{
						// compareToIgnoreCase returning 0 is a case-insensitive match, so "mail"
						// or "Mail" also lands here.
						if(actionId.compareToIgnoreCase("MAIL") == 0)
						{
							final String newEmail = nataliTaliMemo.getTextFromTextField("MAIL");
							if (AccountView.isValidEmail(newEmail))
							{
								// The loading screen stays up until one of the two changeUserMail
								// callbacks closes it.
								LoadingFragment.showLoading(DesktopAccessDialog.this.getActivity().getSupportFragmentManager());
								AccountView.changeUserMail(DesktopAccessDialog.this.getActivity(), newEmail, new Runnable()
										{
											@Override
											public void run()
											{
												// sendPortalLink runs on a new thread, and its
												// result goes back through post because everything
												// that follows changes fragments and UI.
												new Thread(new Runnable()
												{
													@Override
													public void run()
													{
														boolean success = CloudUploader.getInstance().sendPortalLink();
														nataliTaliMemo.post(new Runnable()
														{
															@Override
															public void run()
															{
																LoadingFragment.closeLoading(DesktopAccessDialog.this.getActivity().getSupportFragmentManager());
																DesktopAccessDialog.this.dismissAllowingStateLoss();
																// Also closes any popup shown under the
																// "MAIL_PROMPT" tag. If success is false, the dialog
																// and loading still close but no message is shown.
																PopupMessageDialogFragment.dismiss(DesktopAccessDialog.this.getActivity().getSupportFragmentManager(), "MAIL_PROMPT");
																if (success)
																{
																	String message = String.format("%s<br><br>%s",
																			StringsLocalizer.localize("Check your email from your computer - we’ve sent you a link to view your scanned photos on your computer."),
																			StringsLocalizer.localize("Check your Spam folder in case you don’t see it in your inbox."));
																	EventLogger.logEvent("SENDTODESKTOP_SENT");
																	PopupMessageDialogFragment.show(DesktopAccessDialog.this.getActivity().getSupportFragmentManager(), "main/done", "Done!", message, null, "Close", null);
																}
															}
														});
													}
												}).start();
											}
										},
										new Runnable()
										{
											// Second changeUserMail callback, logged as the
											// address belonging to another app: it closes the
											// loading screen and shows an error but leaves this
											// dialog open so another address can be tried.
											@Override
											public void run()
											{
												LoadingFragment.closeLoading(DesktopAccessDialog.this.getActivity().getSupportFragmentManager());
												EventLogger.logEvent("SENDTODESKTOP_MAIL_BELONGS_TO_OTHER_APP");
												PopupMessageDialogFragment.showErrorMessage(DesktopAccessDialog.this.getActivity(),
														"It looks like this email address is already associated with another app by Dordanor. Try another email address or contact Support.");
										}
										},
										"SENDTODESKTOP",
										false, false);
							}
							else
							{
								PopupMessageDialogFragment.showErrorMessage(DesktopAccessDialog.this.getActivity(),
										"Looks like the email you entered isn’t valid. Please make sure it includes (@) and (.com) etc.");
							}
						}
						else if(actionId.compareToIgnoreCase("QR") == 0)
						{
							// Dismissed before the reader is shown, so the two dialogs are never
							// on screen together.
							dismissAllowingStateLoss();

							QRReaderDialog qrDlg = new QRReaderDialog();
							qrDlg.setCallback(mReaderCallback)
								 .show(DesktopAccessDialog.this.getActivity().getSupportFragmentManager(), "QRReader");
						}
						else
						{
							dismissAllowingStateLoss();
						}
					}
				});

		final ViewGroup contentHolder = root.findViewById(R.id.container);
		contentHolder.addView(memo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		memo.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

		memo.setOnScrollListener(new View.OnScrollChangeListener()
		{
			@Override
			public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
			{
				// Flat only at the very top; any scroll offset raises the toolbar to 20 so it
				// separates from the content.
				toolbar.setElevation(scrollY == 0 ? 0.0f : 20.0f);
			}
		});
		return root;
	}
}
