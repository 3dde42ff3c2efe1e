/*
 * Fills the consent_dialog layout from the subclass's getters and turns the user's choice into a
 * stored answer through ConsentManager. The button set is chosen once in onCreate from
 * mustAccept(). If the user must accept, the dialog shows agree and disagree and cannot be
 * cancelled; otherwise it shows one OK button that cancels. Agree and disagree save true or false
 * and dismiss, and agree then calls showTheAdNow. OK or back runs the cancel listener, which
 * re-saves the stored accepted flag and so only ends the first run.
 */
package galmelio.userconsent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import galmelio.handy.playstore.PlayStore;
import galmelio.userconsentcbb.R;

/**
 * The consent dialog: fills the consent_dialog layout from the getters of its subclass.
 * An EU user who must accept gets agree and disagree, everyone else gets OK (or back), which ends the first run.
 */
public abstract class ConsentDialog extends Dialog {

	/**
	 * True only between onStart and onStop, which lets other code tell whether the dialog is on
	 * screen.
	 */
	public boolean isDialogActive;
	protected ConsentManager consentManager;


	public ConsentDialog(ConsentManager consentManager) {
		super(consentManager.context);
		this.consentManager = consentManager;
	}

	public abstract String getHeader();
	public abstract String getShortText();
	public abstract String getLongText();
	public abstract String getEuText();
	public abstract String getHintText();
	public abstract String getHintLink();
	public abstract String getPolicyText();
	public abstract String getPolicyLink();
	public abstract String getButtonOKText();
	public abstract String getButtonAgreeText();
	public abstract String getButtonDisagreeText();
	public abstract String getButtonHintLinkText();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consent_dialog);
		// Read once, so the buttons chosen below stay for the life of this dialog even if the
		// stored answer changes.
		final boolean mustAccept = consentManager.mustAccept();

		((TextView) findViewById(R.id.txt_cd_header)).setText(getHeader());
		((TextView) findViewById(R.id.txt_cd_shortText)).setText(getShortText());
		((TextView) findViewById(R.id.txt_cd_longText)).setText(getLongText());
		((TextView) findViewById(R.id.txt_cd_policy)).setText(getPolicyText());
		((TextView) findViewById(R.id.txt_cd_hint)).setText(getHintText());
		((TextView) findViewById(R.id.txt_cd_hint_link)).setText(getHintLink());
		TextView txtEuText = findViewById(R.id.txt_cd_euText);
		txtEuText.setText(getEuText());
		// Depends only on the locale's country, so the EU text also shows when mustAccept is
		// false, for example for an EU user who already accepted.
		txtEuText.setVisibility(consentManager.checkIfEuCountry() ? View.VISIBLE : View.GONE);

		TextView txtPolicyLink = findViewById(R.id.txt_cd_policy_link);
		txtPolicyLink.setText(getPolicyLink());
		txtPolicyLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls getPolicyLink() again at click time instead of reusing the shown text.
				openUri(getPolicyLink());
			}
		});

		Button btnHintLink = findViewById(R.id.button_cd_hint_link);
		btnHintLink.setText(getButtonHintLinkText());
		// Shown only when setProVersionAvailability reported an ad-free version; the click passes
		// that version's package name to PlayStore.goToRateApp.
		btnHintLink.setVisibility(consentManager.isAdfreeVersionAvailable ? View.VISIBLE : View.GONE);
		btnHintLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayStore.goToRateApp(getContext(), consentManager.packageNameAdfreeVersion);
			}
		});

		findViewById(R.id.linlay_cd_buttonsMustAccept).setVisibility(mustAccept ? View.VISIBLE : View.GONE);
		findViewById(R.id.linlay_cd_buttonOk).setVisibility(mustAccept ? View.GONE : View.VISIBLE);
		// When acceptance is required, back and outside taps cannot cancel, so only agree or
		// disagree close the dialog.
		setCancelable(!mustAccept);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Re-saves the current flag. A non-EU user who never answered therefore stores
				// firstRun false and policyAccepted false.
				consentManager.saveAnswer(consentManager.getIsPolicyAccepted());
			}
		});

		Button btnAgree = findViewById(R.id.button_cd_agree);
		btnAgree.setText(getButtonAgreeText());
		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consentManager.saveAnswer(true);
				// dismiss() does not fire the cancel listener, so the answer saved just above
				// stands.
				dismiss();
				// Runs after the save, so checkIfAdMayBeShown already returns true here.
				consentManager.showTheAdNow();
			}
		});
		Button btnDisagree = findViewById(R.id.button_cd_disagree);
		btnDisagree.setText(getButtonDisagreeText());
		btnDisagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consentManager.saveAnswer(false);
				dismiss();
			}
		});
		Button btnOk = findViewById(R.id.button_cd_ok);
		btnOk.setText(getButtonOKText());
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel() so that OK saves through the cancel listener, the same way back
				// does.
				cancel();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		isDialogActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isDialogActive = false;
	}

	private void openUri(String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Needed because the dialog's context, taken from ConsentManager, may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
