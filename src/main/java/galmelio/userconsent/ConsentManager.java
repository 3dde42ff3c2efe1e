package galmelio.userconsent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps the user's consent (first run, policy accepted) and tells whether an ad may be shown.
 */
public class ConsentManager {

	private static final List<String> EU_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE",
			"GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO");

	public Context context;
	public boolean isAdfreeVersionAvailable;
	public String packageNameAdfreeVersion;
	public boolean showDialogAtStartIfNoEuUser;
	public boolean doShowAsInfo;
	public boolean appShowsAds;
	public boolean isAdfreeVersion;

	private SharedPreferences prefs;


	public ConsentManager(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("userconsent", Context.MODE_PRIVATE);
	}

	/** Called when an ad may be shown; the app decides what to show. */
	public void showTheAdNow() {
	}

	public boolean checkIfEuCountry() {
		return EU_COUNTRIES.contains(context.getResources().getConfiguration().getLocales().get(0).getCountry().toUpperCase());
	}

	public boolean checkIfAdMayBeShown() {
		return !checkIfEuCountry() || getIsPolicyAccepted();
	}

	/** The user must agree or disagree (an EU user who has not accepted yet); everyone else sees the dialog as information. */
	public boolean mustAccept() {
		return !doShowAsInfo && appShowsAds && !isAdfreeVersion && checkIfEuCountry() && !getIsPolicyAccepted();
	}

	public void prepareConsentDialogStuff(boolean doShowAsInfo, boolean appShowsAds, boolean isAdfreeVersion) {
		this.doShowAsInfo = doShowAsInfo;
		this.appShowsAds = appShowsAds;
		this.isAdfreeVersion = isAdfreeVersion;
	}

	public void setProVersionAvailability(boolean isAdfreeVersionAvailable, String packageNameAdfreeVersion) {
		this.isAdfreeVersionAvailable = isAdfreeVersionAvailable;
		this.packageNameAdfreeVersion = packageNameAdfreeVersion;
	}

	public void setShowDialogAtStartIfNoEuUser(boolean showDialogAtStartIfNoEuUser) {
		this.showDialogAtStartIfNoEuUser = showDialogAtStartIfNoEuUser;
	}

	public boolean getIsFirstRun() {
		return prefs.getBoolean("firstRun", true);
	}

	public boolean getIsPolicyAccepted() {
		return prefs.getBoolean("policyAccepted", false);
	}

	/** Saves the user's answer; the first run is over once the dialog was answered. */
	public void saveAnswer(boolean policyAccepted) {
		prefs.edit().putBoolean("firstRun", false).putBoolean("policyAccepted", policyAccepted).commit();
	}
}
