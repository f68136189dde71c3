// Stand-in for the Facebook SDK's ShareLinkContent (facebook-common 16.0.0 is served, but its share dialog cannot run without Facebook's servers): a link with a quote to share.
package com.facebook.share.model;

import android.net.Uri;

/**
 * A link to share and the quote shown with it.
 */
public final class ShareLinkContent {

	private final Uri contentUrl;
	private final String quote;

	private ShareLinkContent(Builder builder) {
		contentUrl = builder.contentUrl;
		quote = builder.quote;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public String getQuote() {
		return quote;
	}

	public static final class Builder {

		private Uri contentUrl;
		private String quote;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		public Builder setQuote(String quote) {
			this.quote = quote;
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
