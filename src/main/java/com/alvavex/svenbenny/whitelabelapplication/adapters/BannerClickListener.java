/*
 * Handles a tap on a banner page by routing its link: an internal scheme becomes an
 * InternalLinkEvent posted on the default EventBus, and any other scheme opens an ACTION_VIEW
 * chooser. A null link, or one without a scheme, does nothing.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;

final class BannerClickListener implements View.OnClickListener {
	final Uri uri;
	final BannerPagerAdapter bannerAdapter;

	BannerClickListener(final BannerPagerAdapter bannerPagerAdapter, final Uri uri) {

		this.bannerAdapter = bannerPagerAdapter;
		this.uri = uri;
	}

	@Override
	public final void onClick(View arg0) {

		if (uri != null) {
			if (uri.getScheme() != null) {
				if (uri.getScheme().equals("internal")) {
					final InternalLinkEvent linkEvent = new InternalLinkEvent();
					linkEvent.mDestination = uri.getSchemeSpecificPart().substring(2);
					de.greenrobot.event.EventBus.getDefault().post(linkEvent);
				} else {
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);;
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					arg0.getContext().startActivity(Intent.createChooser(intent,null));
				}
			}
		}
	}
}
