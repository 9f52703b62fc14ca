/*
 * Binds a give-away content card with a subtitle, image, terms and entry and rules buttons, and
 * switches to a thank-you message once the content reports it has been entered. An entry passes
 * the content id to ApiFactory.enterGiveAway. A logged-in user sends it straight away; otherwise
 * an email address is collected and checked in a dialog first. The handler is itself the API
 * listener, and it re-enables the enter button when the request fails. Tapping the image offers to
 * open the give-away's URI, and the rules button opens a web dialog fragment. Views are looked up
 * once in findViewsForHolder and reached through getHolder, which narrows the superclass holder.
 */
package com.calvorix.handlers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.WebFragment;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.datamodel.Content;
import com.squareup.picasso.Picasso;

public class ContentGiveAwayViewHandler extends ContentWithHeaderViewHandler implements CalvorixApi.GiveAwayListener
{

	/**
	 * View references filled once by findViewsForHolder and reused each time setValues rebinds the
	 * card.
	 */
	static class ContentGiveAwayViewHolder extends ContentViewHolder
	{
		ImageView image;
		TextView tvSubTitle;
		TextView tvTerms;
		TextView tvThankYou;
		EditText etEmail;
		Button btnEnter;
		Button btnRules;
	}

	public ContentGiveAwayViewHandler(Activity activity, View v, int contentFeedType)
	{
		super(activity, v, contentFeedType);
	}

	/**
	 * Sets the visibility of all four entry-related views in both branches, so a reused card never
	 * keeps another content's state: entered content shows only the thank-you text, and open
	 * content shows the rules, enter button and terms.
	 */
	@Override
	public void setValues(Content content, final int contentPosition)
	{
		super.setValues(content, contentPosition);

		// setSubTitle
		getHolder().tvSubTitle.setText(content.getSubTitleFormatted());

		// setImage
		final Content.GiveAway giveAway = content.getGiveAway();
		CalvorixApp.loadImage("content_main", giveAway.getImageScreenWidthURI(), getHolder().image, false, Picasso.Priority.HIGH);

		// Show either the entry controls or the thank-you message
		if (content.hasEntered())
		{
			getHolder().btnRules.setVisibility(View.GONE);
			getHolder().btnEnter.setVisibility(View.GONE);
			getHolder().tvTerms.setVisibility(View.GONE);
			getHolder().tvThankYou.setVisibility(View.VISIBLE);
		}
		else
		{
			getHolder().btnRules.setVisibility(View.VISIBLE);
			getHolder().btnEnter.setVisibility(View.VISIBLE);
			// A recycled card may still hold the button disabled by an entry on another content.
			getHolder().btnEnter.setEnabled(true);
			getHolder().tvTerms.setText(giveAway.getTerms());
			getHolder().tvTerms.setVisibility(View.VISIBLE);
			getHolder().tvThankYou.setVisibility(View.GONE);

			// setRules
			getHolder().btnRules.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					openRulesDialog(giveAway.getRules());
				}
			});

			// setBtnEnter
			final long contentId = content.getApiId();
			// The logged-in path disables the button before sending, so repeated taps cannot send
			// more entries until onError or onGiveAwayCompleted re-enables it; the email path
			// leaves the button enabled while the dialog is open.
			getHolder().btnEnter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					if (ApiFactory.getInstance().doubleCheckForUserLoggedIn())
					{
						// IF user is logged in make api call
						v.setEnabled(false);
						performApiRequest(contentId, null, ContentGiveAwayViewHandler.this);
					}
					else
					{
						// IF user is not logged in open dialog for email address
						openEmailDialog(contentId);
					}

				}
			});
		}

		// Set outside the entered check, so the partner link stays reachable after the user has
		// entered.
		getHolder().image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				openUriDialog(giveAway.getUri());
			}
		});
	}

	/**
	 * A null URI shows no dialog. "Go" hands the URI to any app that handles ACTION_VIEW, and only
	 * dismisses the dialog if the activity reference has become null.
	 */
	private void openUriDialog(final Uri uri)
	{
		if (uri != null)
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
			alert.setTitle("Would you like to visit the partner site?");
			alert.setNegativeButton("Cancel", null);
			alert.setPositiveButton("Go", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton)
				{
					if (null != mActivity)
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(uri);
						mActivity.startActivity(i);
					}
					else
					{
						dialog.dismiss();
					}
				}
			});

			alert.create().show();
		}
	}

	/**
	 * setCancelable(false) means only the two buttons close the dialog, and each hides the soft
	 * keyboard. The dismiss listener adds the same cleanup only on SDK versions above JELLY_BEAN,
	 * where AlertDialog.Builder.setOnDismissListener exists, which is why the NewApi lint check is
	 * suppressed.
	 */
	@SuppressLint("NewApi")
	private void openEmailDialog(final long contentId)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle("Enter your email address");

		final EditText input = new EditText(mActivity);
		input.setHint("Email");
		alert.setView(input);

		alert.setPositiveButton("Send", null);

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Hide soft keyboard
				InputMethodManager imm = (InputMethodManager) input.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

				dialog.cancel();
			}
		});
		alert.setCancelable(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Hide soft keyboard
                    InputMethodManager imm = (InputMethodManager) input.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            });
        }
        // The positive button is fetched only after show(), because AlertDialog creates its
        // buttons when it is shown. It was given a null listener above, so only this replacement
        // listener handles Send.
        final AlertDialog alertDialog = alert.create();
		alertDialog.show();
		// Replace the default listener so the dialog stays open on invalid input
		Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				String email = input.getEditableText().toString();
				// Needs a non-empty string that fully matches Patterns.EMAIL_ADDRESS; for example
				// "name@" fails, shows the toast and leaves the dialog open for correction.
				if ((!TextUtils.isEmpty(email)) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches())
				{
					// Send entry
					performApiRequest(contentId, email, ContentGiveAwayViewHandler.this);

					// Hide soft keyboard
					InputMethodManager imm = (InputMethodManager) input.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

					alertDialog.cancel();
				}
				else
				{
					Toast.makeText(mActivity, "Please enter a valid email address", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * email is null on the logged-in path; the outcome arrives through the listener callbacks
	 * below.
	 */
	private void performApiRequest(long contentId, String email, CalvorixApi.GiveAwayListener listener)
	{
		ApiFactory.getInstance().enterGiveAway(contentId, email, listener);

	}

	/**
	 * Requires the hosting activity to be a BaseActivity, because the cast fails otherwise.
	 */
	private void openRulesDialog(String rules)
	{
		((BaseActivity) mActivity).openDialogFragment("RulesFrag", WebFragment.newInstance("THE RULES", rules));
	}

	@Override
	protected ContentGiveAwayViewHolder getHolder()
	{
		return (ContentGiveAwayViewHolder) super.getHolder();
	}

	@Override
	protected ContentGiveAwayViewHolder createHolder()
	{
		return new ContentGiveAwayViewHolder();
	}

	/**
	 * The superclass fills the shared header views first and returns the same holder object, which
	 * is then cast and given the give-away views.
	 */
	@Override
	protected ContentGiveAwayViewHolder findViewsForHolder(ContentViewHolder holder, View rootView)
	{
		ContentGiveAwayViewHolder h = (ContentGiveAwayViewHolder) super.findViewsForHolder(holder, rootView);

		h.image = (ImageView) rootView.findViewById(R.id.giveAwayImage);
		h.tvSubTitle = (TextView) rootView.findViewById(R.id.tvContentSubTitle);
		h.tvTerms = (TextView) rootView.findViewById(R.id.tvTerms);
		h.tvThankYou = (TextView) rootView.findViewById(R.id.tvThankYou);
		h.btnEnter = (Button) rootView.findViewById(R.id.btnEnter);
		h.btnRules = (Button) rootView.findViewById(R.id.btnRules);

		return h;
	}

	/**
	 * Network or API failure: warns the user and re-enables the enter button so they can retry;
	 * the holder check guards against an unbound handler.
	 */
	@Override
	public void onError(ApiErrorResponse result)
	{
		Toast.makeText(mActivity, "Warning: sending email address failed. Please try again!", Toast.LENGTH_LONG).show();
		if (getHolder() != null)
		{
			getHolder().btnEnter.setEnabled(true);
		}
	}

	/**
	 * On success nothing changes here. The button stays disabled, and the thank-you view appears
	 * only when setValues later sees content.hasEntered().
	 */
	@Override
	public void onGiveAwayCompleted(boolean success, String error)
	{
		if (!success)
		{
			Toast.makeText(mActivity, "Warning: sending email address failed. Please try again!", Toast.LENGTH_LONG).show();
			if (getHolder() != null)
			{
				getHolder().btnEnter.setEnabled(true);
			}
		}
	}
}
