package net.londatiga.android.instagram;

/* *
 * AUTO-GENERATED FILE.  DO NOT MODIFY.
 */
public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f0a0017;
		public static final int activity_vertical_margin=0x7f0a004d;
	}
	public static final class drawable {
		public static final int icon=0x7f02010a;
	}
	public static final class id {
		public static final int action_settings=0x7f0f043c;
	}
	public static final class layout {
		public static final int activity_main=0x7f040023;
	}
	public static final class menu {
		public static final int main=0x7f100002;
	}
	public static final class string {
		public static final int action_settings=0x7f08004c;
		public static final int app_name=0x7f080052;
		public static final int hello_world=0x7f0800b5;
	}
	public static final class style {
		/** Base application theme, dependent on API level. */
		public static final int AppBaseTheme=0x7f0b0005;
		/**  Application theme. */
		public static final int AppTheme=0x7f0b0032;
	}
}
