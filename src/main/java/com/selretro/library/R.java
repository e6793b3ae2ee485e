package com.selretro.library;

public final class R {
	public static final class attr {
		public static final int drawSelectorOnTop = 2130772007;
		public static final int itemMargin = 2130772009;
		public static final int numColumns = 2130772008;
	}
	public static final class styleable {
		public static final int StaggeredGridView_drawSelectorOnTop = 0;
		public static final int StaggeredGridView_itemMargin = 2;
		public static final int StaggeredGridView_numColumns = 1;
		public static final int[] StaggeredGridView = {
			0x7f010027, 0x7f010028, 0x7f010029
		};
	};
}
