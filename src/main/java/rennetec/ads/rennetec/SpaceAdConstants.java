/*
 * Collects short string keys, string values and four integer ad-type codes as static final
 * constants, grouped by name prefix. The same letters recur across groups, so each group is its
 * own namespace, and a string only means something where that group is read or written. The class
 * holds no state and no methods.
 */
package rennetec.ads.rennetec;

public class SpaceAdConstants 
{
	/**
	 * Element keys run from a to l and differ from one another, although letters such as c and e
	 * recur in the attribute and parameter groups.
	 */
	public static final String E_AD = "a";
	public static final String E_PAGE = "b";
	public static final String E_PAGE_BACKGROUND = "c";
	public static final String E_PAGE_ICON = "d";
	public static final String E_PAGE_URL = "e";
	public static final String E_PAGE_TEXT1 = "f";
	public static final String E_PAGE_TEXT2 = "g";
	public static final String E_PAGE_TEXT_CLICK = "h";
	public static final String E_PAGE_BG_COLOR = "i";
	public static final String E_PAGE_BG_COLOR2 = "j";
	public static final String E_PAGE_DURATION = "k";
	public static final String E_PAGE_ANIMATOR = "l";

	/**
	 * Attribute keys reuse element letters (c is also E_PAGE_BACKGROUND), so code must know
	 * whether it is reading an element or an attribute.
	 */
	public static final String A_AD_REQUEST_ID = "c";
	public static final String A_AD_TYPE = "d";
	public static final String A_AD_ID = "e";
	public static final String A_PAGE_TEXT_COLOR = "b";
	public static final String A_PAGE_ANIMATOR_DURATION = "a";
	
	/**
	 * Each PARAM_ key in this and the following blocks is distinct, including the two-letter ga,
	 * so all of them fit in one parameter set without collision.
	 */
	public static final String PARAM_PACKAGE_NAME = "b";
	public static final String PARAM_PUBLISHER = "c";
	public static final String PARAM_DEVICE = "d";
	public static final String PARAM_SDK_INT = "e";
	public static final String PARAM_AD_REQUEST_ID = "f";
	public static final String PARAM_SPACE_AD_VERSION = "g";
	public static final String PARAM_AD_TYPE = "h";
	public static final String PARAM_APP_VERSION = "p";
	
	public static final String PARAM_LOCAL_COUNT = "l";
	public static final String PARAM_LAST_ADREQUEST_ID = "m";
	public static final String PARAM_ADORDER_COUNT = "n";

	public static final String PARAM_SECONDS_SINCE_LAST_ADORDER_UPDATE = "k";
	public static final String PARAM_LAST_AD_ID = "i";
	public static final String PARAM_PAID_ONLY = "j";
	public static final String PARAM_EXTRAS = "o";
	public static final String PARAM_UPDATE_INTERVAL = "q";
	public static final String PARAM_GOOGLE_ADVERTISING_ID = "ga";

	public static final String PARAM_ACTION = "a";
	/**
	 * Value for PARAM_ACTION, not a key; it matches the PARAM_EXTRAS key string, but the two are
	 * used in different roles.
	 */
	public static final String V_ACTION_ORDER = "o";
	
    /**
     * Fold f and flash F differ only by case, so animator values must be compared
     * case-sensitively.
     */
    public static final String V_ANIMATOR_NONE = "none";
    public static final String V_ANIMATOR_TRANSLATE_TOP = "tt";
    public static final String V_ANIMATOR_TRANSLATE_BOTTOM = "tb";
    public static final String V_ANIMATOR_TRANSLATE_LEFT = "tl";
    public static final String V_ANIMATOR_TRANSLATE_RIGHT = "tr";
    public static final String V_ANIMATOR_FOLD = "f";
    public static final String V_ANIMATOR_FLASH = "F";
    public static final String V_ANIMATOR_GROW = "g";
	
    /**
     * The XTRAD_ keys below repeat a and b, so they belong to a different JSON level than these
     * two keys.
     */
    public static final String EXTRAS_JSON_ORDER_STR = "a";
    public static final String EXTRAS_JSON_XTRAD = "b";

    public static final String EXTRAS_JSON_XTRAD_TYPE = "a";
    public static final String EXTRAS_JSON_XTRAD_ID = "b";
    public static final String EXTRAS_JSON_XTRAD_TITLE = "c";
    public static final String EXTRAS_JSON_XTRAD_TEXT = "d";
    public static final String EXTRAS_JSON_XTRAD_URI = "e";
    public static final String EXTRAS_JSON_XTRAD_IMAGE = "f";
    
    /**
     * Values of the EXTRAS_JSON_XTRAD_TYPE field, not keys.
     */
    public static final String EXTRAS_JSON_XTRAD_TYPE_DIALOG = "a";
    public static final String EXTRAS_JSON_XTRAD_TYPE_NOTIFICATION = "b";
	
	/**
	 * Ad-type codes run from 1 to 4, with no entry for zero.
	 */
	public static final int V_TYPE_BANNER = 1;
	public static final int V_TYPE_STANDARD = 2;
	public static final int V_TYPE_HTML = 3;
	public static final int V_TYPE_INTERSITIAL = 4;

}
