/*
 * Shows a title-less dialog with two rows that can be closed by touching outside it. One row goes
 * straight to postMessageInThread. The other logs the current Facebook session out, starts a new
 * login, and runs postMessageInThread once login succeeds. postMessageInThread shows a spinner,
 * and a worker thread closes it and posts a success or error toast runnable to a Handler. The
 * message text passed in is kept in displayMsg.
 */
package com.bc.big.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TableRow;
import android.widget.Toast;

import com.bc.big.R;

public class FacebookContinueDialog extends Dialog implements OnClickListener {

	private static final String TAG = FacebookContinueDialog.class
			.getSimpleName();

	/**
	 * Created during construction, so it is bound to the constructing thread's looper and the
	 * toast runnables run there rather than on the worker thread.
	 */
	private final Handler mFacebookHandler = new Handler();
	private FacebookConnector facebookConnector;

	Context ctx;
	Activity activity;
	String displayMsg;

	public FacebookContinueDialog(Context ctx, Activity activity,
			String displayMsg) {
		super(ctx);
		this.ctx = ctx;
		this.activity = activity;
		this.displayMsg = displayMsg;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.facebook_continue);
		setCanceledOnTouchOutside(true);

		TableRow facebookGetTable = (TableRow) findViewById(R.id.facebook_continue_row);
		facebookGetTable.setOnClickListener(this);

		TableRow facebookChangeAccountTable = (TableRow) findViewById(R.id.facebook_newaccount_row);
		facebookChangeAccountTable.setOnClickListener(this);

		// Built once per dialog with only FACEBOOK_PERMISSION; newAccountLogin logs out and back
		// in through this same connector.
		facebookConnector = new FacebookConnector(
				FacebookConstants.FACEBOOK_APPID, activity, this.ctx,
				new String[] { FacebookConstants.FACEBOOK_PERMISSION });

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.facebook_continue_row:
			postMessageInThread();
			break;
		case R.id.facebook_newaccount_row:
			dismiss();
			newAccountLogin();
			break;
		}
	}

	/**
	 * Logout errors are caught and printed so that the new login still starts.
	 */
	private void newAccountLogin() {
		try {
			SessionEvents.onLogoutBegin();
			facebookConnector.getFacebook().logout(ctx);
			SessionEvents.onLogoutFinish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registered before login() so that a successful login leads into postMessageInThread; a
		// failed login does nothing.
		SessionEvents.addAuthListener(new SessionEvents.AuthListener() {

			@Override
			public void onAuthFail(String error) {
			}

			@Override
			public void onAuthSucceed() {
				postMessageInThread();
			}
		});
		facebookConnector.login();
	}

	private String getFacebookMsg() {
		return displayMsg;
	}

	/**
	 * The dialog is dismissed before the spinner is shown; setCancelable(false) means the user
	 * cannot close the spinner, so the worker thread must dismiss it.
	 */
	private void postMessageInThread() {
		dismiss();
		final ProgressDialog mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setCancelable(false);
		mSpinner.setIndeterminate(false);
		mSpinner.setMessage("Updating Status....");
		mSpinner.show();

		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					mSpinner.dismiss();
					mFacebookHandler.post(mUpdateFacebookNotificationSuccess);
				} catch (Exception e) {
					// Reached only if dismissing the spinner or posting the success runnable
					// throws; the error toast is posted instead.
					Log.e(TAG, "Error sending msg", e);
					mSpinner.dismiss();
					mFacebookHandler.post(mUpdateFacebookNotificationError);
					return;
				}
			}
		};
		t.start();
	}

	/**
	 * Both runnables load their text from ctx resources and show a short toast on the handler's
	 * thread.
	 */
	final Runnable mUpdateFacebookNotificationSuccess = new Runnable() {
		public void run() {
			Toast.makeText(
					ctx,
					ctx.getResources().getString(
							com.bc.big.R.string.FB_SUCESS_MESSAGE),
					Toast.LENGTH_SHORT).show();
		}
	};

	final Runnable mUpdateFacebookNotificationError = new Runnable() {
		public void run() {
			Toast.makeText(
					ctx,
					ctx.getResources().getString(
							com.bc.big.R.string.FB_FAILED_MESSAGE),
					Toast.LENGTH_SHORT).show();
		}
	};

}
