// Stand-in for the maker's unpublished helper com.graph.lib.FeedbackMailer (not available here):
// opens the device's mail composer with the address, subject and body filled in.
package com.graph.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackMailer {

    public static void sendMail(Context context, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
