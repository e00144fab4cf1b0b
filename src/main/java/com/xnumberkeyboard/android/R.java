package com.xnumberkeyboard.android;

public final class R {
	public static final class attr {
		public static final int xnkv_deleteBackgroundColor = 0x7f040285;
		/** 删除按键背景图
		* reference按键的资源ID，也可用于改变内置的按键资源，color为改变颜色，
		*/
		public static final int xnkv_deleteDrawable = 0x7f040286;
		public static final int xnkv_deleteHeight = 0x7f040287;
		public static final int xnkv_deleteWidth = 0x7f040288;
	}
	public static final class styleable {
		public static final int XNumberKeyboardView_xnkv_deleteBackgroundColor = 0;
		public static final int XNumberKeyboardView_xnkv_deleteDrawable = 1;
		public static final int XNumberKeyboardView_xnkv_deleteHeight = 2;
		public static final int XNumberKeyboardView_xnkv_deleteWidth = 3;
		public static final int[] XNumberKeyboardView = {
			0x7f040285, 0x7f040286, 0x7f040287, 0x7f040288
		};
	}
	public static final class xml {
		public static final int keyboard_number = 0x7f110000;
	}
}
