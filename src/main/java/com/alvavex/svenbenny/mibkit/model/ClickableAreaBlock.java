package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.alvavex.svenbenny.mibkit.activities.WebViewActivity;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import de.greenrobot.event.EventBus;

/**
 * Block item defining a clickable area on the layout.
 */
public class ClickableAreaBlock extends AbstractBlockItem {

	/**
	 * Flag to inform if it's an internal or external link.
	 */
	public LinkType linkType;

	/**
	 * Label of the clickable area.
	 */
	public String label;

	/**
	 * Issue reported with the analytics event of a click.
	 */
	public String issue;

	/**
	 * Gesture for the trigger of this link.
	 */
	public TriggerType triggerType;

	/**
	 * If external links are allowed to open an external browser or not.
	 */
	public boolean allowExternalBrowser;

	/**
	 * Horizontal start position in pixels relative to the block.
	 */
	public int positionX;

	/**
	 * Vertical start position in pixels relative to the block.
	 */
	public int positionY;

	/**
	 * Height in pixels of the clickable area.
	 */
	public int height;

	/**
	 * Width in pixels of the clickable area.
	 */
	public int width;

	/**
	 * Default ctor.
	 */
	public ClickableAreaBlock() {

		// The fields issue and triggerType stay null here. A null triggerType means createView
		// attaches no click or long-press handling.
		this.linkType = null;
		this.allowExternalBrowser = false;
		this.positionX = 0;
		this.positionY = 0;
		this.height = 0;
		this.width = 0;
		this.label = null;
	}

	/**
	 * Convert string to a LinkType enum.
	 * 
	 * @param str
	 *        The string to be converted.
	 * 
	 * @return The matching LinkType or null if no valid value was found.
	 */
	public static LinkType parseLinkType(final String str) {

		LinkType type = null;

		if (str != null) {

			// Throws NumberFormatException for non-numeric text. "0" maps to INTERNAL and any
			// other integer maps to EXTERNAL, so only a null input returns null.
			int number = Integer.valueOf(str).intValue();
			switch (number) {
				case 0:
					type = LinkType.INTERNAL;
					break;

				default:
					type = LinkType.EXTERNAL;
					break;
			}

		}

		return type;
	}

	/**
	 * Convert string to a TriggerType enum.
	 * 
	 * @param str
	 *        The string to be converted.
	 * 
	 * @return The matching TriggerType or null if no valid value was found.
	 */
	public static TriggerType parseTriggerType(final String str) {

		TriggerType type = null;

		if (str != null) {

			// Matching ignores case. Any other non-null text returns null.
			if (str.equalsIgnoreCase("none")) {

				type = TriggerType.None;
			} else if (str.equalsIgnoreCase("tap")) {

				type = TriggerType.Tap;
			} else if (str.equalsIgnoreCase("visible")) {

				type = TriggerType.Visible;
			}
		}

		return type;
	}

	/*
	 * AbstractBlockItem
	 */
	@Override
	public final View createView(final Context context) {

		// Create the link view visible in the layout:
		ClickableAreaView clickView = new ClickableAreaView(this, context); 

		if (Logger.debugMode) {

			// Set a background colour to see where the clickable area is:
			clickView.setBackgroundColor(0x22FF0000);
		}

		// Register for click and long press events if the trigger-type is tap:
		if (this.triggerType == TriggerType.Tap) {

			clickView.setOnClickListener(new View.OnClickListener() {

				/**
				 * Process clicks on the link view.
				 * 
				 * @param view
				 *            The view that was clicked.
				 */
				public void onClick(final View view) {

					openLink(context);
				}
			});

			clickView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(final View v) {

					// Returning true consumes the long press, so no click or openLink follows it.
					EventBus.getDefault().post(new LongPressEvent());

					// Consume the event.
					return true;
				}
			});
		}

		return clickView;
	}

	// Cop out for Parcelable custom object
	public int describeContents() {

		return 0;
	}

	// Helping Parcelable save all object info
	public void writeToParcel(Parcel out, int flags) {

		// Write order must match the read order in the Parcel constructor: uri, linkType,
		// triggerType, flag, x, y, height, width, label, issue.
		out.writeParcelable(this.uri, flags);

		// Read back as a presence byte followed by the constant's name, so writeEnum must keep
		// that layout.
		CommonUtils.writeEnum(this.linkType, out);
		CommonUtils.writeEnum(this.triggerType, out);

		out.writeByte(this.allowExternalBrowser ? (byte) 1 : 0);
		out.writeInt(this.positionX);
		out.writeInt(this.positionY);
		out.writeInt(this.height);
		out.writeInt(this.width);

		out.writeString(this.label);
		out.writeString(this.issue);
	}

	/*
	 * Parcelable private ctor so only the CREATOR can call it.
	 */
	private ClickableAreaBlock(final Parcel in) {

		this.uri = in.readParcelable(Uri.class.getClassLoader());

		// valueOf throws IllegalArgumentException if the stored name is no longer a constant.
		this.linkType = (in.readByte() > 0)
				? LinkType.valueOf(in.readString())
				: null;

		this.triggerType = (in.readByte() > 0)
				? TriggerType.valueOf(in.readString())
				: null;

		this.allowExternalBrowser = in.readByte() > 0;
		this.positionX = in.readInt();
		this.positionY = in.readInt();
		this.height = in.readInt();
		this.width = in.readInt();

		this.label = in.readString();
		this.issue = in.readString();
	}
	
	/**
	 * Open the link referenced by this item.
	 * 
	 * @param context
	 *        The current context.
	 */
	public final void openLink(final Context context) {

		// Dispatch the link according to its scheme:
		Logger.debug("ClickableArea", "I was triggered! " + toString());

		if (this.uri != null) {

			if (this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("popup")) {
				String link = this.uri.getSchemeSpecificPart().substring(2);
				String[] pc = link.split("/");

				PopupEvent evt = new PopupEvent();
				evt.mPopup = pc[0];
				if (pc.length > 1 && pc[1] != null) {
					evt.mAction = pc[1];
				}
				EventBus.getDefault().post(evt);
			} else if (this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("media")) {
				String link = this.uri.getSchemeSpecificPart().substring(2);
				String[] params = link.split("/");

				MediaEvent evt = new MediaEvent();
				evt.mMediaId = params[0];
				if (params.length > 1 && params[1] != null) {
					evt.mAction = params[1];
				}
				EventBus.getDefault().post(evt);
			} else if (this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("internal")) {
				InternalLinkEvent evt = new InternalLinkEvent();
				evt.mDestination = this.uri.getSchemeSpecificPart().substring(2);
				EventBus.getDefault().post(evt);
			} else if (this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("mailto")) {
				if (this.uri.getSchemeSpecificPart().startsWith("//")) {
					this.uri = Uri.parse(this.uri.getScheme() + ":"	+ this.uri.getSchemeSpecificPart().substring(2));	
				}

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
				emailIntent.setData(this.uri);
				emailIntent = Intent.createChooser(emailIntent, "Send mail...");
				// NEW_TASK is required when the context is not an Activity.
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(emailIntent);						
			} else if (this.uri.getScheme() != null && (this.uri.getScheme().equalsIgnoreCase("http") || this.uri.getScheme().equalsIgnoreCase("https"))) {
				Intent i;
				// Only INTERNAL opens in-app. EXTERNAL and a null linkType both go to ACTION_VIEW.
				if (this.linkType == LinkType.INTERNAL) {
					i = new Intent(context, WebViewActivity.class);
					i.putExtras(WebViewActivity.createArguments(this.uri.toString(), this.allowExternalBrowser));
				} else {
					i = new Intent(Intent.ACTION_VIEW, this.uri);
					i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				}
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else if (this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("trigger")) {
				TriggerEvent evt = new TriggerEvent();
				evt.mTriggerId = this.uri.getSchemeSpecificPart().substring(2);
				EventBus.getDefault().post(evt);
			} else if (this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("youtube")) {
				// The "youtube" scheme is dropped and the rest is re-parsed with the fragment
				// appended after "#".
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.uri.getSchemeSpecificPart() + "#" + this.uri.getFragment()));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else {
				// Any unlisted scheme, or no scheme, posts a JumpEvent with the whole URI string.
				String link = this.uri.toString();
				if (this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase("jump")) {
					link = this.uri.toString().substring(link.indexOf("/") + 1, link.length());								
				}

				JumpEvent evt = new JumpEvent();
				evt.mPath = link;
				EventBus.getDefault().post(evt);
			}

			// Log the click:
			AnalyticsEvent analytics = new AnalyticsEvent();

			analytics.mEventDescription = "Link Area";

			analytics.mParameters.put("issue", this.issue);
			analytics.mParameters.put("link", this.uri.toString());

			EventBus.getDefault().post(analytics);
		}
	}

	/**
	 * Get the link info as a string.
	 * 
	 * @return A string representation of the current state (for logging purposes).
	 */
	public String toString() {

		// A null linkType prints as external.
		String str = this.linkType != LinkType.INTERNAL 
				? "[type: external], "
				: "[type: internal], ";

		str += "allowExternalBrowser: " + this.allowExternalBrowser + ", ";
		str += "x: " + this.positionX + ", y: " + this.positionY + ", height: " + this.height + ", width: " + this.width + ", ";
		str += "uri: " + this.uri + ", ";
		str += "trigger: " + this.triggerType;

		return str;
	}

	/**
	 * Parcelable creator.
	 */
	public static final Parcelable.Creator<ClickableAreaBlock> CREATOR = new Parcelable.Creator<ClickableAreaBlock>() {

		@Override
		public ClickableAreaBlock[] newArray(final int size) {

			return new ClickableAreaBlock[size];
		}

		@Override
		public ClickableAreaBlock createFromParcel(final Parcel in) {

			return new ClickableAreaBlock(in);
		}		   
	};
}
