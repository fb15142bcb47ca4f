/*
 * Holds one store product or issue: its texts, price, images, type, and a download state that is
 * saved in a private preferences file under the issue id. An instance is filled in one of three
 * ways: from a subscription plus a billing PurchaseItem, from an issue folder on disk by reading
 * issue.xml and then export.xml, or from a Parcel written by writeToParcel in the same field
 * order. Changes to the record, the selection or the state are reported to the registered
 * ProgressListeners, and page size changes go to their onSizeChanged. Setting state 2 and binding
 * a product both start a DownloadProgressTask. Unbinding a product that is still in state 2 moves
 * it to 99.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.alvavex.svenbenny.billing.PurchaseItem;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductStateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Produkt Informationen
 * Dies ist die Anbindung des Products
 */
public class ProductInfo implements Parcelable, ProductStateListener {

    /**
     * Saved per issue under the key String.valueOf(issueId). It is 0 when nothing is stored;
     * setDownloadState and markAvailable move it on.
     */
    public int downloadState = 0;

    String productIdentifier;
    public String price;
    public String title;
    public String description;
    String extra;
    /**
     * Every stored state is keyed on this value, so it must be set before loadState or
     * setDownloadState runs.
     */
    public long issueId = -1;
    /**
     * Directory-built issues get 0, subscriptions 1, and applyRecord copies the billing record's
     * type. It stays -1 until one of these runs.
     */
    public int productType;
    public List<String> secondaryImages;
    public boolean complete;
    boolean hasVerticals = false;
    /**
     * Price in micros from applyRecord. It is 0 when the record has none and -1 before any record
     * is applied.
     */
    long sortKey;
    /**
     * Saved under "<issueId>_MibId" when state 2 starts, and removed again on the move from 2 to 4
     * or from 2 to 99.
     */
    int mibId;
    public long downloadId = -1;
    /**
     * Each constructor builds a new empty list, so listeners never travel with a parcel.
     */
    ArrayList<ProgressListener> listeners;
    String storeData;
    public boolean selected;
    public String imageUrl;
    public String directoryPath;
    private String imageWidth;
    private String imageHeight;
    private boolean available;
    public boolean showInIssuesGrid;
    public Date publicationDate; // parsed from issue.xml for local issues

    // The amount of data downloaded for a given issue.
    long bytesDownloaded = 0;
    // The total amount of data of a given issue.
    long totalBytes = 0;
    /**
     * Set only through setPageSize, which passes both values on to the listeners.
     */
    private int pageWidth = 0;
    private int pageHeight = 0;

    // the application context.
    Context appContext;

    /**
     * Every constructor opens the same preferences file, so instances with the same issue id read
     * and write the same saved state.
     */
    private SharedPreferences prefs;
	/**
	 * Bound to the main looper; onProductBound uses it to delay the start of the progress task.
	 */
	private Handler mainHandler;
	Boolean initialized = false;
	
	/**
	 * Sort key, id, type and MIB id start as -1. An IsFavoriteTask for this product is started as
	 * soon as prefs is open.
	 */
	public ProductInfo(Context context) {
        this.sortKey = -1;
        this.issueId = -1;
        this.productType = -1;
        this.mibId = -1;
		this.listeners = new ArrayList<ProgressListener>();
        
        prefs = context.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE);
		new IsFavoriteTask(this).execute();
		
		// startLoading and onProductBound pass this application context to DownloadProgressTask.
		this.appContext = context.getApplicationContext();
		mainHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Rebuilds a product from a parcel. prefs, appContext, mainHandler and listeners are not in
	 * the parcel: they are made again from the application context that ServicePlus keeps.
	 */
	protected ProductInfo(Parcel in) {
		this.listeners = new ArrayList<ProgressListener>();
		this.appContext = ServicePlusManager.INSTANCE.context;
		prefs = appContext.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE);
		mainHandler = new Handler(Looper.getMainLooper());
        // Reads in exactly the order writeToParcel writes, so a change to one must be made in the
        // other too.
        title = in.readString();
        description = in.readString();
        price = in.readString();
        productIdentifier = in.readString();
        issueId = in.readLong();
        productType = in.readInt();
        complete = in.readByte() != 0;
        selected = in.readByte() != 0;
        mibId = in.readInt();
        extra = in.readString();
        imageUrl = in.readString();
        secondaryImages = new ArrayList<String>();
        in.readList(secondaryImages, null);
        available = in.readByte() != 0;
        showInIssuesGrid = in.readByte() != 0;
        imageWidth = in.readString();
        imageHeight = in.readString();
        // -1 means no date, matching what writeToParcel writes for a null publicationDate.
        long date = in.readLong();
        publicationDate = date != -1 ? new Date(date) : null;
        directoryPath = in.readString();
        downloadState = in.readInt();
        bytesDownloaded = in.readLong();
        totalBytes = in.readLong();
        downloadId = in.readLong();
	}
	
	/**
	 * Android uses this to rebuild products from parcels through the Parcel constructor.
	 */
	public static final Parcelable.Creator<ProductInfo> CREATOR = new Parcelable.Creator() {
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };
	
    // Registers a listener that is notified when the state of this product changes.
    public final void addListener(ProgressListener l) {
        this.listeners.add(l);
    }

    // Removes a listener that was previously added.
    public final void removeListener(ProgressListener l) {
        // ArrayList.remove drops only the first equal entry, so a listener added twice stays
        // registered once after one removal.
        if (this.listeners.contains(l)) {
            this.listeners.remove(l);
        }
    }

    // Notifies all registered listeners that the state of this product has changed.
    private void notifyListeners() {
        // Calls onChanged in registration order, on whatever thread changed the product.
        for (ProgressListener pl : listeners) {
        	pl.onChanged();
        }
    }

    // Restores the download state, download id and MIB id stored for this issue.
    void loadState() {
        // Example: issueId 42 reads the keys "42", "42_downloadID" and "42_MibId", falling back to
        // 0, -1 and -1.
        String key = String.valueOf(issueId);
        downloadState = prefs.getInt(key, 0);
        downloadId = prefs.getLong(key + "_downloadID", -1L);
        mibId = prefs.getInt(key + "_MibId", -1);
        notifyListeners();
    }

    /**
     * Builds a local issue that is already complete (type 0) from a folder that must contain
     * issue.xml. The brand, the link of the first child under verticals, and the publication date
     * come from issue.xml; export.xml may then replace the title and description.
     */
    public ProductInfo(File issueDir) {
        File issueFile = new File(issueDir.getAbsolutePath() + File.separator + "issue.xml");
        if (!issueFile.exists() || !issueFile.isFile()) {
            throw new IllegalArgumentException("The issue directory must contain a issue.");
        }
        this.listeners = new ArrayList<ProgressListener>();
        this.appContext = ServicePlusManager.INSTANCE.context;
        prefs = appContext.getSharedPreferences("AlvaVexStoreItemViewStates", Context.MODE_PRIVATE);
        mainHandler = new Handler(Looper.getMainLooper());
        productType = 0;
        complete = true;
        directoryPath = issueDir.getAbsolutePath();
        // description is still null at this point, so the folder's last-modified time becomes the
        // default text unless export.xml supplies one.
        if (description == null) {
            description = String.valueOf(DateFormat.format("MMM dd, yyyy h:mm AA", issueDir.lastModified()));
        }
        hasVerticals = true;
        String verticalLink = null;
        String dateString = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(issueFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the parser detect the encoding from the file itself.
            parser.setInput(fis, null);

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Tag names are compared without regard to case. nextText leaves the parser on
                    // the element's end tag, so the next() at the end of the loop moves past it.
                    if (parser.getName().equalsIgnoreCase("brand")) {
                        title = parser.nextText();
                    } else if (parser.getName().equalsIgnoreCase("verticals")) {
                        // Moves forward to the first child start tag inside <verticals> and takes
                        // its "link" attribute. If no further start tag follows, the end of the
                        // document ends the search with no link.
                        int next;
                        while ((next = parser.next()) != XmlPullParser.START_TAG
                                && next != XmlPullParser.END_DOCUMENT) {
                        }
                        if (next == XmlPullParser.START_TAG) {
                            verticalLink = parser.getAttributeValue(null, "link");
                        }
                    } else if (parser.getName().equalsIgnoreCase("publication-date")) {
                        dateString = parser.nextText();
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse errors are only logged, and any values read before the error are kept.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                // don't do anything
            }
        }
        // Example: link "v1" in folder /x gives /x/verticals/v1/thumbnails/v1_stwt_00.jpg, or the
        // name ending in .png when that jpg is absent. The png is used without checking that it
        // exists.
        if (verticalLink != null) {
            String verticalThumbnailFile = issueDir.getAbsolutePath()
                    + File.separator
                    + "verticals"
                    + File.separator
                    + verticalLink
                    + File.separator
                    + "thumbnails"
                    + File.separator
                    + verticalLink;
            File jpg = new File(verticalThumbnailFile + "_stwt_00.jpg");
            if (!jpg.exists()) {
                imageUrl = "file://" + verticalThumbnailFile + "_stwt_00.png";
            } else {
                imageUrl = "file://" + verticalThumbnailFile + "_stwt_00.jpg";
            }
        }

        // TextUtils.isEmpty also covers null, so a missing publication-date element leaves
        // publicationDate null.
        if (!TextUtils.isEmpty(dateString)) {
            try {
                // A value like "2020-01-31T09:30Z" is a UTC time; the trailing Z is matched as a
                // literal character.
                final SimpleDateFormat publicationDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.getDefault());
                publicationDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // If parsing fails, publicationDate stays null, and writeToParcel stores that as
                // -1.
                publicationDate = publicationDateFormat.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Runs last, so title and description from export.xml override the brand name and the
        // timestamp default.
        parseExportXml(new File(issueDir.getAbsolutePath() + File.separator + "export.xml"));
    }

    /**
     * Does nothing if export.xml is absent. Each matching title or description element overwrites
     * the field, so the last one in the file wins.
     */
    private void parseExportXml(File exportFile) {
        if (exportFile.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(exportFile);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(inputStream, null);
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (parser.getName().equalsIgnoreCase("title")) {
                            title = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("description")) {
                            description = parser.nextText();
                        }
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    // don't do anything
                }
            }
        }
    }

    /**
     * sortKey becomes the micro amount: "990000" gives 990000, and a null value gives 0. A
     * non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    public final void applyRecord(PurchaseItem record) {
        productType = record.type;
        price = record.price;
        productIdentifier = record.sku;
        sortKey = record.priceAmountMicros != null ? Long.parseLong(record.priceAmountMicros) : 0L;
        storeData = record.priceCurrencyCode;

        notifyListeners();
    }

    /**
     * issueId must come from the subscription before loadState runs, because loadState reads keys
     * built from it. productType is then forced to 1.
     */
    public final void updateFromSubscription(ServicePlusSubscription subscription) {
        title = subscription.getTitle();
        description = subscription.getDescription();
		BillingManager billing = BillingManager.getInstance();
        productIdentifier = subscription.getProductIdentifier(billing.getStoreName());
        issueId = subscription.getId();
        // loadState already notifies listeners here, before the fields below are set.
        loadState();
        productType = 1;
        available = subscription.isAvailable();
        showInIssuesGrid = subscription.displayInIssuesGrid();
        imageWidth = subscription.getImageWidth();
        imageHeight = subscription.getImageHeight();
        if (ServicePlusManager.INSTANCE.initialized) {
            ServicePlusManager manager = ServicePlusManager.INSTANCE;
            long id = issueId;
            if (!manager.initialized) {
                throw new IllegalStateException("ServicePlusManager has not been initialized");
            }
            // Example: template "img/<id>?w=<width>&h=<height>" with id 7 gives "img/7?w=344&h=".
            // With no appConfig the image URL is null.
            imageUrl = manager.appConfig == null ? null
                    : manager.appConfig.getSubscriptionImageUrlTemplate().replace("<id>", String.valueOf(id))
                            .replace("<width>", "344").replace("<height>", "");
        }
        // Only the width and height placeholders are replaced in secondary images. A null list
        // from the subscription leaves an empty list.
        secondaryImages = new ArrayList<String>();
        if (subscription.getSecondaryImages() != null) {
            for (String imgUrl : subscription.getSecondaryImages()) {
                imgUrl = imgUrl.replace("<width>", "344").replace("<height>", "");
                secondaryImages.add(imgUrl);
            }
        }
    }

    /**
     * Only a product in state 0 moves to state 1; any other state is kept.
     */
    public final void markAvailable(boolean hasInfoFile) {
        complete = true;
        if (downloadState == 0) {
            setDownloadState(1);
        }
    }

    /**
     * Listeners are told only when the value actually changes.
     */
    public final void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            notifyListeners();
        }
    }

    /**
     * Compares the new state with the old downloadState, which is why the field is assigned only
     * after the editor work. Example: entering 2 saves both ids and starts a DownloadProgressTask.
     * Going from 2 to 4 removes the saved ids. Going from 2 to 99 also posts an "Issue Delivery
     * Failed" analytics event.
     */
    public final void setDownloadState(int state) {
        String key = String.valueOf(issueId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, state);
        
        if (state == 2) {
            editor.putLong(key + "_downloadID", downloadId);
            editor.putInt(key + "_MibId", mibId);
            // The task starts before the editor is applied below.
            startLoading();
        }
        
        if (state == 4
                && downloadState == 2) {
            editor.remove(key + "_downloadID");
            editor.remove(key + "_MibId");
        }
        if (state == 99
                && downloadState == 2) {

        	AnalyticsEvent event = new AnalyticsEvent();
            event.mEventDescription = "Issue Delivery Failed";
            // prefs does not yet see the editor's pending changes, so this reads the MIB id that
            // was saved when state 2 began. The remove calls come after it.
            String issue = String.valueOf(prefs.getInt(key + "_MibId", -1));
            event.mParameters.put("issue", issue);
			de.greenrobot.event.EventBus.getDefault().post(event);
            
            editor.remove(key + "_downloadID");
            editor.remove(key + "_MibId");
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        downloadState = state;
        notifyListeners();
    }

    /**
     * Bytes downloaded and total bytes. Both start at 0 and are carried through parcels.
     */
    public final Pair<Long, Long> getProgress() {
        return new Pair<Long, Long>(bytesDownloaded, totalBytes);
    }

    public final void setPageSize(int pageWidth, int pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        for (ProgressListener pl : this.listeners) {
        	pl.onSizeChanged(this.pageWidth, this.pageHeight);
        }
    }

    /**
     * PurchaseItem.parseType takes precedence; only when it returns -1 are "issue" (0) and
     * "subscription" (1) recognised here.
     */
    public static int parseType(String productType) {
        // A null input returns whatever PurchaseItem.parseType gives for null.
        int type = PurchaseItem.parseType(productType);
        if (type == -1 && productType != null) {
            if (productType.equals("issue")) {
                type = 0;
            } else if (productType.equals("subscription")) {
                type = 1;
            }
        }
        return type;
    }

    @Override
    public String toString() {
        return "ProductInfo{"
                + "mTitle='" + title + '\''
                + ", mPrice='" + price + '\''
                + ", mProductIdentifier='" + productIdentifier + '\''
                + ", mId=" + issueId
                + ", mType=" + productType
                + '}';
    }

    /**
     * Writes the cover as <title>_cover.jpg in the external cache dir at JPEG quality 70, unless
     * that file already exists. The bitmap comes from the image loader's memory cache, or failing
     * that its disk cache. The intent carries the file and the title and description text. If
     * neither cache holds the cover, no file is written and only the text is shared.
     */
    public final Intent createShareIntent(Context ctx) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        FileOutputStream shareStream = null;
        File shareFile = null;
        try {
            // The title is part of the file name, so products with the same title share one cover
            // file.
            shareFile = new File(ctx.getExternalCacheDir() + File.separator + title + "_cover.jpg");
            if (!shareFile.exists()) {
                // The do/while(false) body runs once, and break skips the writing when no bitmap
                // is found.
                do {
                    ImageLoader loader = ImageLoader.getInstance();
                    // The memory cache keys entries by "<uri>_<width>x<height>", so any cached
                    // size of the cover will do.
                    List<Bitmap> cachedBitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(imageUrl, loader.getMemoryCache());
                    Bitmap bmp = cachedBitmaps.isEmpty() ? null : cachedBitmaps.get(0);
                    if (bmp == null) {
	                    ImageLoader loaderOffline = ImageLoader.getInstance();
	        	        File cacheFile = DiskCacheUtils.findInCache(imageUrl, loaderOffline.getDiskCache());
	        	        if (cacheFile != null && cacheFile.exists()) {
	        	        	bmp = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
	        	        }
                    }

                    if (bmp == null) {
                        break;
                    }
                    // The pixels are copied into a new bitmap of the same size and config before
                    // compressing.
                    Bitmap bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(bmp, 0, 0, null);
                    shareStream = new FileOutputStream(shareFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, shareStream);
                } while (false);
            }
        } catch (FileNotFoundException e) {
            shareIntent.setType("plain/text");
        } finally {
            // Flushes and closes the stream only if it was opened, even when compression threw.
            if (shareStream != null) {
                try {
                    shareStream.flush();
                    shareStream.close();
                } catch (IOException e) {
                    shareIntent.setType("plain/text");
                }
            }
        }

        Bundle bundle = new Bundle();
        // The stream extra is added only when a cover file exists, whether written now or earlier.
        if (shareFile.exists()) {
            bundle.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        }
        bundle.putString(Intent.EXTRA_TEXT, title + "\n\n" + description);
        // replaceExtras drops any extras already on the intent and keeps only this bundle.
        shareIntent.replaceExtras(bundle);
        return shareIntent;
    }

	@Override
	public int describeContents() {
		// No file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor. hasVerticals, sortKey, storeData, the page
		// size, listeners and the context are not written.
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(price);
		dest.writeString(productIdentifier);
		dest.writeLong(issueId);
		dest.writeInt(productType);
		dest.writeByte((byte) (complete ? 1 : 0));
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeInt(mibId);
		dest.writeString(extra);
		dest.writeString(imageUrl);
		dest.writeList(secondaryImages);
		dest.writeByte((byte) (available ? 1 : 0));
		dest.writeByte((byte) (showInIssuesGrid ? 1 : 0));
		dest.writeString(imageWidth);
		dest.writeString(imageHeight);
		// A null date is written as -1, which the reader turns back into null.
		dest.writeLong(publicationDate != null ? publicationDate.getTime() : -1);
		dest.writeString(directoryPath);
		dest.writeInt(downloadState);
		dest.writeLong(bytesDownloaded);
		dest.writeLong(totalBytes);
		dest.writeLong(downloadId);
	}
	
	/**
	 * This product is passed twice, once as the listener and once as the product to track.
	 */
	public final void startLoading() {
        (new DownloadProgressTask(this, appContext, this)).execute();
	}
	
	@Override
	public final void onProductBound(final ProductInfo product) {
		// Waits 1000 ms on the main thread, then starts a DownloadProgressTask for the bound
		// product with this instance as the listener.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				(new DownloadProgressTask(ProductInfo.this, appContext, product)).execute();
			}
		}, 1000);
	}
	
	@Override
	public final void onProductUnbound(ProductInfo product) {
		// Only a product still in state 2 moves to 99. Through setDownloadState this clears its
		// saved ids and posts the failure event.
		if (product != null) {
			if (product.downloadState == 2) {
				product.setDownloadState(99);
			}
		}
	}

}
