package com.prisatia.messenger.chat;

import com.prisatia.messenger.MainActivity;

/**
 * Target of text and images shared from other apps. It is the chat list itself: MainActivity's
 * list click sees that mContext is this screen and hands this screen's own incoming intent, with
 * friendNum and cType, to ChatPage, setting closeFlag; this screen then closes.
 */
public class AddToManish extends MainActivity {

	public static boolean closeFlag = false;

	@Override
	protected void onResume() {
		super.onResume();
		// The shared content has gone on to ChatPage, so this screen is not shown again.
		if (closeFlag) {
			closeFlag = false;
			finish();
		}
	}

}
