package rennetec.ads;

public final class R {

	public static final class style {
		public static final int AppBaseTheme=2131099648;
		public static final int AppTheme=2131099649;		
	}
	
	public static final class string {
		public static final int app_name=2131034112;;		
	}

	public static final class drawable {
		public static final int boxicon144=2130837505;
		public static final int ic_launcher=2130837533;
		public static final int arrow_down=2130837504;
	}
	
}
