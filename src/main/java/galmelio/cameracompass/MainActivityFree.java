/*
 * Free edition of the main activity. It marks the app as unpaid, shows a consent dialog on resume
 * when the consent rules call for it, and builds and displays a banner once the consent manager
 * says ads may be shown. The ad container height is saved to SharedPref per orientation on pause
 * and after each ad success or failure, and the layout is then refreshed. The ad instance is
 * disposed on every pause, and onResume builds it again through showTheAdNow and createAd.
 */
package galmelio.cameracompass;

import android.app.Activity;
import android.os.Bundle;

import galmelio.cameracompasslib.MainActivity;
import galmelio.cameracompasslib.SharedPref;
import galmelio.spaceadcbbad.MyOfflineAdEngine;
import galmelio.userconsent.ConsentManager;
import galmelio.userconsentcbb.MyConsentDialog;

import rennetec.ads.SpaceAd;
import rennetec.ads.SpaceAds;
import rennetec.ads.admob.AdmobEngine;
import rennetec.ads.admob.SpaceAdAdmob;
import rennetec.ads.rennetec.RennetecAdEngine;

public class MainActivityFree extends MainActivity {
	
	private String packageNamePro = "galmelio.cameracompasspro";
	
	private MyConsentDialog myConsentDialog;
	private ConsentManager consentManager;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  //----------------------------------------------------
				isPayVersion = false;
		        PACKAGENAME = "galmelio.cameracompass";
		   //----------------------------------------------------
		super.onCreate(savedInstanceState);	
	}
	
	
	@Override
	public void onResume() {
		super.onResume();		
		// Consent and ad work wait until the base class reports that its layout was created.
		if (layoutWasCreated) {	
			// With false, the dialog appears only in the first-run and not-accepted cases. This
			// call also creates consentManager, so it is non-null by the next check.
			showConsentDialog(false);
			if (consentManager != null) {
                if (consentManager.checkIfAdMayBeShown()) {
                    consentManager.showTheAdNow();
                }
			}				
		}
	}
		
		
	@Override
	public void onPause() {
		//-------------------------------------------
		if (linlayAd != null && linlayAd.getHeight() > 0) {			
			if (SharedPref.IS_PORTRAIT)  {
				SharedPref.AD_HEIGHT_PORTRAIT_STANDARD = linlayAd.getHeight();
			}
			else {
				SharedPref.AD_HEIGHT_LANDSCAPE_STANDARD = linlayAd.getHeight();
			}
		}
		//-------------------------------------------
		super.onPause();
		if (SpaceAds.instance != null) {
			// The ad is torn down on each pause, so each resume builds a fresh one through
			// showTheAdNow.
			SpaceAds.instance.dispose();
		}		
	}
	
	  
  
	
	@Override
	public void updateColors() {
		super.updateColors();
		setAdMyAdColor(color1Full);
	}
	
	

	@Override
	public void showConsentStuff(boolean doShowAsInfo) {
		showConsentDialog(doShowAsInfo);
	}
	
	
	
	/** Try to show the consent dialog. <br>
	 * @param doShowAsInfo  if false, the dialog is shown only on first run (or, for an EU user, while the policy is not accepted)   */
	public void showConsentDialog(boolean doShowAsInfo) {
		//---------------------------------
		if (consentManager == null) {
			// The consent manager calls back into showTheAdNow when ads are allowed. The whole ad
			// setup is then rebuilt and shown in the ad layout.
			consentManager = new ConsentManager(INSTANCE) {
				@Override
				public void showTheAdNow() {
					createAd();
					if (SpaceAds.instance != null) {
						SpaceAds.instance.displayAd(R.id.linearLayout_ad);
					}					
				}
			};
		}	
		//---------------------------------
		//first check if dialog should be shown at all
		boolean showDialog = false;			
		// For example, an EU user on a later run who has accepted gets no dialog. A non-EU user on
		// any run after the first never gets one unless doShowAsInfo is true.
		if (doShowAsInfo) {
			showDialog = true;
		} else {	//not show as info
			if (consentManager.checkIfEuCountry()) {	//an EU country
				if (consentManager.getIsFirstRun()) {	//first run -> show dialog
					showDialog = true;
				} else {	//not first run
					if (!consentManager.getIsPolicyAccepted()) { //but policy not accepted -> show dialog
						showDialog = true;
					}
				}
			} else {	//no eu country
				if (consentManager.getIsFirstRun() == true) {	//if first run -> show dialog
					showDialog = true;
				}
			}		
		}	
		//---------------------------------
		if (showDialog) {				
				consentManager.prepareConsentDialogStuff(doShowAsInfo, true, false);
				consentManager.setProVersionAvailability(true, packageNamePro);
				consentManager.setShowDialogAtStartIfNoEuUser(true);
				// An already open dialog is left in place, and a new one is made only when none
				// exists or the last one is no longer active.
				if (myConsentDialog == null || (myConsentDialog != null && !myConsentDialog.isDialogActive)) {	//recreate the dialog only if it is not open
					myConsentDialog = new MyConsentDialog(consentManager);
					myConsentDialog.setTextPolicyLink(getResources().getString(R.string.userContent_policy_link));
					// The dialog is not shown on a finishing activity, and any exception from show
					// is printed and ignored.
					if (!((Activity) consentManager.context).isFinishing()) {
						try {
							myConsentDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
		}		
	}
		
		

	
	public void createAd() {
		SpaceAds.init(this, true);
		SpaceAds.instance.config.setPublisher("cbb");
				    
	    // The engine list is cleared before registering so repeated createAd calls do not stack
	    // engines. The three engines are registered with indices 0, 1 and 2, and then applyAdOrder
	    // is called.
	    SpaceAds.instance.config.getEngines().clear();
	    SpaceAds.instance.config.registerEngine(new MyOfflineAdEngine(), 0);	// the offline ad
	    SpaceAds.instance.config.registerEngine(new RennetecAdEngine(), 1);	// the net ad
	    SpaceAdAdmob.useSmartBanner = true;
	    SpaceAds.instance.config.registerEngine(new AdmobEngine("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"), 2);	// standard admob
		SpaceAds.instance.config.applyAdOrder();
		
		
		// Both callbacks post to the UI thread because they read the view height and relayout.
		// Each saves the height only when isLinlayAdHeightSet returns true, and it updates the
		// layout whenever the height is non-zero.
		SpaceAds.instance.setAdListener(new SpaceAds.SpaceAdListener() {
			@Override
			public void onSuccess(SpaceAd ad) {
				INSTANCE.runOnUiThread(new Runnable() {
		            public void run() {
		            	if (linlayAd != null && linlayAd.getHeight() != 0) {
		            		if (isLinlayAdHeightSet()) {		            			
		            			if (SharedPref.IS_PORTRAIT) {
		            				SharedPref.AD_HEIGHT_PORTRAIT_STANDARD = linlayAd.getHeight();
		            			}
		            			else {
		            				SharedPref.AD_HEIGHT_LANDSCAPE_STANDARD = linlayAd.getHeight();
		            			}
		            		}		            		
		            		updateLayout();
		                }
		            }
		        });
			}
			@Override
			public void onFail(SpaceAd ad, boolean failedTotally) {			
				INSTANCE.runOnUiThread(new Runnable() {
		            public void run() {
		            	if (linlayAd != null && linlayAd.getHeight() != 0) {
		            		if (isLinlayAdHeightSet()) {
		            			if (SharedPref.IS_PORTRAIT) {
		            				SharedPref.AD_HEIGHT_PORTRAIT_STANDARD = linlayAd.getHeight();
		            			}
		            			else {
		            				SharedPref.AD_HEIGHT_LANDSCAPE_STANDARD = linlayAd.getHeight();
		            			}
		            		}		            		
		            		updateLayout();
		                }
		            }
		        });
			}			
		});
		
	}
	
	
	
	/**
	 * The offline ad's text colour follows the theme colour passed in by updateColors.
	 */
	public void setAdMyAdColor(int color) {
		MyOfflineAdEngine.setFontColor(color);		
	}	

}
