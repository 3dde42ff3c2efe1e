/*
 * Supplies the texts a ConsentDialog shows. Each getter override returns a field loaded from
 * string resources, and each setter replaces that field, so a setter's value is what the matching
 * getter returns afterwards. Most texts are loaded during construction. Only the hint text depends
 * on the ConsentManager: it uses a separate resource when an ad-free version is available.
 */
package galmelio.userconsentcbb;

import galmelio.userconsent.ConsentDialog;
import galmelio.userconsent.ConsentManager;

public class MyConsentDialog extends ConsentDialog {

	/**
	 * These initializers run right after super(cmanager) returns and before the constructor body,
	 * so getContext() is called on an already constructed superclass.
	 */
	private String textHeader = getContext().getResources().getString(R.string.header);
	private String textShortText = getContext().getResources().getString(R.string.shorttext);
	private String textLongText = getContext().getResources().getString(R.string.longtext);
	private String textEuText = getContext().getResources().getString(R.string.eutext);
	/**
	 * The fields from here on stay null until the constructor body assigns them.
	 */
	private String textHint;
	private String textHintLink;
	private String textPolicy;
	private String textPolicyLink;
	private String textAgreeButton;
	private String textDisagreeButton;
	private String textOKButton;
	private String textHintLinkButton;
	
	
	public MyConsentDialog(ConsentManager cmanager) {
		super(cmanager);
		// The flag is read only once, here, so a later change to it does not alter the hint unless
		// setTextHint is called.
		if (cmanager.isAdfreeVersionAvailable) {
			textHint = getContext().getResources().getString(R.string.hintPro);
		} else {
			textHint = getContext().getResources().getString(R.string.hint);
		}
		textHintLink = getContext().getResources().getString(R.string.hint_link);
		textPolicy = getContext().getResources().getString(R.string.policy);
		textPolicyLink = getContext().getResources().getString(R.string.policy_link);
		textAgreeButton = getContext().getResources().getString(R.string.button_agree); 
		textDisagreeButton = getContext().getResources().getString(R.string.button_disagree);
		textOKButton = getContext().getResources().getString(R.string.button_ok);
		// The button label is read from the same hint_link resource as textHintLink, but the two
		// fields are set and returned independently.
		textHintLinkButton = getContext().getResources().getString(R.string.hint_link);
	}

	@Override
	public String getHeader() {
		return textHeader;
	}

	@Override
	public String getShortText() {
		return textShortText;
	}

	@Override
	public String getLongText() {
		return textLongText;
	}

	@Override
	public String getEuText() {
		return textEuText;
	}

	@Override
	public String getHintText() {
		return textHint;
	}

	@Override
	public String getHintLink() {
		return textHintLink;
	}

	@Override
	public String getPolicyText() {
		return textPolicy;
	}

	@Override
	public String getPolicyLink() {
		return textPolicyLink;
	}

	@Override
	public String getButtonOKText() {
		return textOKButton;
	}

	@Override
	public String getButtonAgreeText() {
		return textAgreeButton;
	}

	@Override
	public String getButtonDisagreeText() {
		return textDisagreeButton;
	}

	@Override
	public String getButtonHintLinkText() {
		return textHintLinkButton;
	}

	/**
	 * The setters do no null check, so a null passed in is returned as is by the matching getter.
	 */
	public void setTextHeader(String textHeader) {
		this.textHeader = textHeader;
	}

	public void setTextShortText(String textShortText) {
		this.textShortText = textShortText;
	}

	public void setTextLongText(String textLongText) {
		this.textLongText = textLongText;
	}

	public void setTextEuText(String textEuText) {
		this.textEuText = textEuText;
	}

	public void setTextHint(String textHint) {
		this.textHint = textHint;
	}

	public void setTextHintLink(String textHintLink) {
		this.textHintLink = textHintLink;
	}

	public void setTextPolicy(String textPolicy) {
		this.textPolicy = textPolicy;
	}

	public void setTextPolicyLink(String textPolicyLink) {
		this.textPolicyLink = textPolicyLink;
	}

	public void setTextAgreeButton(String textAgreeButton) {
		this.textAgreeButton = textAgreeButton;
	}

	public void setTextDisagreeButton(String textDisagreeButton) {
		this.textDisagreeButton = textDisagreeButton;
	}

	public void setTextOKButton(String textOKButton) {
		this.textOKButton = textOKButton;
	}

	public void setTextHintLinkButton(String textHintLinkButton) {
		this.textHintLinkButton = textHintLinkButton;
	}
	
}
