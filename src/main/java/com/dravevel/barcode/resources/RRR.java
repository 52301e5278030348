package com.dravevel.barcode.resources;

import com.google.zxing.client.android.R;

/**
 * The scan screen's resources that the extension looks up, under the names it uses for them.
 */
public final class RRR {

	public static final class id {
		/** The scan screen's viewfinder view. */
		public static final int viewfinder_view = R.id.zxing_viewfinder_view;
	}

	public static final class string {
		/** The scan screen's default status text. */
		public static final int msg_default_status = R.string.zxing_msg_default_status;
	}

}
