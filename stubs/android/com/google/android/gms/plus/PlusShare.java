// Stand-in for Google Play services' com.google.android.gms.plus.PlusShare: builds the intent
// that shares a post through the Google+ app.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

    public static class Builder {

        private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage("com.google.android.apps.plus");

        public Builder(Activity launchingActivity) {
        }

        public Builder setType(String mimeType) {
            mIntent.setType(mimeType);
            return this;
        }

        public Builder setStream(Uri streamUri) {
            mIntent.putExtra(Intent.EXTRA_STREAM, streamUri);
            return this;
        }

        public Builder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            mIntent.putExtra("com.google.android.apps.plus.CONTENT_URL", uri);
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
