/*
 * Runs the app's main screen. It builds a navigation drawer whose rows depend on static feature
 * flags, and swaps content fragments in one frame using title strings that also serve as fragment
 * tags and back-stack names. Internal links, SwitchFragmentEvent messages and the brand's
 * start-screen choice all end in setIssueTag, which usually pops back to the Now Reading entry
 * before adding a screen. Finished downloads are caught by a DownloadManager receiver or rescanned
 * after creation, then decompressed and reported to the ServicePlus service. Reports that fail are
 * kept in shared preferences and retried when the app config arrives; that same config event
 * starts analytics trackers, may offer an inclusive issue once, can add the My Account row and
 * toggles sharing.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.ui.AppboyFeedbackFragment;
import com.appboy.ui.b_2;
import com.alvavex.svenbenny.applib.DrawerToggle;
import com.alvavex.svenbenny.applib.NavDrawerAdapter;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.analytics.EventTracker;
import com.alvavex.svenbenny.applib.analytics.TrackerConfig;
import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.applib.fragments.AlertsFragment;
import com.alvavex.svenbenny.applib.fragments.FeedbackFragment;
import com.alvavex.svenbenny.billing.BillingHelper;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.DownloadListener;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.AboutFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.FavoritesFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.HelpFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.ImportExportFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesHostFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.LiveFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.MyAccountFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.SubscriptionsFragment;
import com.alvavex.svenbenny.whitelabelapplication.issues.ArchiveFragment;
import com.serendipity.voguethailand.R;
import com.thirdparty.sdk.ActivityTracker;
import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hosts the navigation drawer and switches between the app's content fragments.
 */
public class WhiteLabelActivity extends ReaderActivity
{
	/**
	 * Reports finished issue downloads to the service and decompresses them.
	 */
	protected final void loadDemoIssue()
	{
		// Every preference whose key contains "_downloadID" is handled on each call, not only the
		// download that just finished, so any stored download whose file still resolves is handled
		// again.
		SharedPreferences itemViewStatePref = getSharedPreferences("AlvaVexStoreItemViewStates", 0);
		Map<String, ?> allPrefs = itemViewStatePref.getAll();
		Set<String> keySet = allPrefs.keySet();
		for (final String key : keySet)
		{
			if (key.contains("_downloadID"))
			{
				// A stored ID of 0, or a missing value read as 0, means there is nothing to look
				// up.
				long downloadID = itemViewStatePref.getLong(key, 0l);
				if (downloadID != 0)
				{
					DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					// DownloadManager returns null here until the download has finished
					// successfully, so pending, running or failed downloads are skipped.
					Uri downloadUri = downloadManager.getUriForDownloadedFile(downloadID);
					if               (downloadUri != null)
					{
						// The product ID is the key prefix: "12345_downloadID" gives "12345",
						// which also names the "12345_MibId" preference read next.
						final String productID = key.substring(0, key.indexOf("_downloadID"));
						final int mibId = itemViewStatePref.getInt(productID + "_MibId", -1);
						long issueId = -1l;
						try
						{
							// A non-numeric product ID leaves issueId at -1, and the service is
							// still notified with it.
							issueId = Long.valueOf(productID);
						}
						catch(NumberFormatException e)
						{
						}
						// Without a stored MIB ID (-1) the service is not told, yet the file is
						// still decompressed and the analytics event below still reports issue
						// "-1".
						if (mibId != -1)
						{
							try
							{
								// A report that fails, through onFailure or an
								// IllegalStateException, is saved as productID to mibId under
								// downloadCompletePrefsName; the app-config handler later retries
								// those entries and removes each one the service accepts.
								ServicePlusManager.INSTANCE.notifyDownloadComplete(issueId, mibId, new DownloadListener()
								{
									@Override
									public void onComplete()
									{
									}
									@Override
									public void onFailure()
									{
										SharedPreferences downloadCompletePreferences = getSharedPreferences(downloadCompletePrefsName, 0);
										downloadCompletePreferences.edit().putInt(productID, mibId).apply();
									}
								});
							}
							catch(IllegalStateException e)
							{
								SharedPreferences downloadCompletePreferences = getSharedPreferences(downloadCompletePrefsName, 0);
								downloadCompletePreferences.edit().putInt(productID, mibId).apply();
							}
						}
						String decompressPath = downloadedFilePath(downloadManager, downloadID, downloadUri);
						decompressor.decompress(decompressPath, null);
						final AnalyticsEvent a = new AnalyticsEvent();
						a.mEventDescription = "Issue Delivered";
						a.mParameters.put("issue", String.valueOf(mibId));
						EventBus.getDefault().post(a);
					}
				}
			}
		}
	}
	
	/**
	 * The file a finished download was written to. getUriForDownloadedFile gives a content:// URI
	 * on newer platforms, whose path is no file path; the local URI column holds the file://
	 * destination.
	 */
	private static String downloadedFilePath(DownloadManager downloadManager, long downloadID, Uri downloadUri)
	{
		// The query filters on one ID; an empty cursor or a null local URI falls back to the path
		// of the URI passed in.
		Cursor cursor = downloadManager.query(new Query().setFilterById(downloadID));
		try
		{
			int column = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
			if (cursor.moveToFirst() && column != -1 && cursor.getString(column) != null)
			{
				return Uri.parse(cursor.getString(column)).getPath();
			}
		}
		finally
		{
			// Closing in finally releases the cursor on the early return as well as on the
			// fallback.
			cursor.close();
		}
		return downloadUri.getPath();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Either restriction flag hides the library, so openIssueOrDemo gets false when restricted
		// and true otherwise.
		final boolean areIssuesProtected = issuesRestricted || libraryRestricted;
		
		if (areIssuesProtected)
		{
			openIssueOrDemo(false);
		}
		else
		{
			openIssueOrDemo(true);
		}

        getActionBar().setIcon(R.drawable.app_icon);

		drawerToggle = new DrawerToggle(this,
			drawerLayout,
			R.drawable.ic_drawer,
			0,
			0,
		    actionBarBackground)
		{
			@Override
			public void onDrawerStateChanged(int n)
			{
				// Only drawer state value 2 refreshes the badge; the count comes from the "Badge
				// New" preferences and the row is found by its tag, issuesTitle.
				if (n == 2)
				{
					SharedPreferences lastSeen = getSharedPreferences("Badge New", 0);
					final int newCount = lastSeen.getInt("Badge Count", 0);
					// issuesTitle is assigned further down in onCreate, which works because this
					// listener only runs once the drawer moves; with restricted issues the Issues
					// row is never added, so the lookup returns null and nothing changes.
					final View viewWithTag = drawerLayout.findViewWithTag(issuesTitle);

					if (viewWithTag != null)
                    {
                        TextView view = (TextView) viewWithTag.findViewById(R.id.nav_drawer_new_items);
                        view.setText(String.valueOf(newCount));
                        // A count of 0 hides the badge instead of showing "0".
                        view.setVisibility(newCount > 0 ? View.VISIBLE : View.GONE);
                    }
				}
			}
		};
		
		drawerLayout.setDrawerListener(drawerToggle);

		ActivityTracker.init(this);
		
		final Resources resources = getResources();
		
		// Only a true resource value changes the static flag; a false one leaves the flag as it
		// was and clears the cached import/export fragment.
		if (resources.getBoolean(R.bool.konrad))
		{
			importExportEnabled = true;
		}
		else
		{
			importExportFragment = null;
		}
		
		liveEnabled = resources.getBoolean(R.bool.brand_live_enabled);
		
		// Both receivers are unregistered in onDestroy, matching these two registrations.
		registerDownloadReceiver(downloadCompleteReceiver, DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerDownloadReceiver(downloadNotificationReceiver, DownloadManager.ACTION_NOTIFICATION_CLICKED);

		// The titles double as drawer labels, fragment tags and back-stack names. They must be set
		// before handleInternalLink below, which routes through setIssueTag and compares against
		// them.
		nowReadingTitle = resources.getString(R.string.nowreading_title);
		mainFragment = nowReadingTitle;
		issuesTitle = resources.getString(R.string.issues_title);
		favoritesTitle = resources.getString(R.string.favorites_title);
		myAccountTitle = resources.getString(R.string.myaccount_title);
		alertsTitle = resources.getString(R.string.alerts_title);
		feedbackTitle = resources.getString(R.string.feedback_title);
		liveTitle = resources.getString(R.string.live_title);
		helpTitle = resources.getString(R.string.help_title);
		importExportTitle = resources.getString(R.string.import_export_title);
		aboutTitle = resources.getString(R.string.about_title);
		archiveTitle = resources.getString(R.string.archive_title);

		Intent intent = getIntent();

		if (intent != null)
		{
			// A launch from recents carries the intent of the first launch; skipping it keeps an
			// old internal link from being replayed.
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
			{
				if (handleInternalLink(intent))
				{
					// After this, later getIntent calls see a plain main intent rather than the
					// handled link.
					setIntent(new Intent(Intent.ACTION_MAIN));
				}
			}
		}
		
		// Row order is Now Reading, then Issues and Favorites when unrestricted, My Account,
		// Alerts and Feedback, Live, Help, Import/Export, About; the config handler inserts My
		// Account at a fixed position that assumes this order.
		final List<Pair<Integer,String>> menuList = new ArrayList<>();
		menuList.add(new Pair<>(R.drawable.now_reading, nowReadingTitle));
		
		final boolean areIssuesProtected2 = issuesRestricted || libraryRestricted;

		if (!areIssuesProtected2)
		{
			menuList.add(new Pair<>(R.drawable.library, issuesTitle));
			menuList.add(new Pair<>(R.drawable.favorites, favoritesTitle));
		}
		if(subscriptionApiEnabled)
		{
			menuList.add(new Pair<>(R.drawable.my_account, myAccountTitle));
		}
		if (appboyEnabled)
		{
			menuList.add(new Pair<>(R.drawable.alerts, alertsTitle));
			menuList.add(new Pair<>(R.drawable.feedback, feedbackTitle));
		}
		if (liveEnabled)
		{
			menuList.add(new Pair<>(R.drawable.live, liveTitle));
		}
		menuList.add(new Pair<>(R.drawable.help, helpTitle));
		if (importExportEnabled && !areIssuesProtected2)
		{
			menuList.add(new Pair<>(R.drawable.import_export, importExportTitle));
		}
		menuList.add(new Pair<>(R.drawable.about, aboutTitle));
		
		// The null check keeps the header from being added to the list a second time when
		// contentView already exists.
		if (null == contentView)
		{
			contentView = getLayoutInflater().inflate(R.layout.navigation_drawer_header, null);
			final ImageView logoView = (ImageView)contentView.findViewById(R.id.nav_drawer_logo);
			// getIdentifier returns 0 when no drawable of that name exists, and then the layout's
			// own image stays.
			final int logoId = getResources().getIdentifier("menu_top_logo", "drawable", getPackageName());
			if (0 != logoId)
			{
				logoView.setImageResource(logoId);
			}
			// Because a header view is added, getAdapter later returns a HeaderViewListAdapter
			// wrapping stateHelper, which the config handler unwraps.
			drawerList.addHeaderView(contentView);
		}
		
		stateHelper = new NavDrawerAdapter(this,this, 0, menuList);
		drawerList.setAdapter(stateHelper);
		drawerList.setOnItemClickListener(itemClickListener);
	}
	
    @Override
    protected final void setIssueTag(String issueTag)
    {
    	// newFragment and activeTag stay null unless a branch decides to add a fragment; both must
    	// be set for a transaction, while activeTag alone drives the analytics event.
    	Fragment newFragment = null;
    	String activeTag = null;
    	
    	final android.support.v4.app.FragmentManager fragManager = fragmentManager;
    	
    	if (nowReadingTitle.equals(issueTag))
    	{
    		Logger.info(logTag, "Now Reading");
    		
    		// Flag 0 pops everything above the entry named nowReadingTitle but keeps that entry,
    		// so the reading screen shows again.
    		fragManager.popBackStack(nowReadingTitle, 0);
    		
    		ScrubberEvent sce = new ScrubberEvent();
    		sce.mAction = "off";
    		
    		EventBus.getDefault().post(sce);
    	}
    	else
    	{
    		// Any other destination turns the action bar solid grey and shows it; the color is set
    		// only when it differs.
    		final int actionBarGreyColor = getResources().getColor(R.color.solid_grey_40);
    		
    		if (actionBarBackground.getColor() != actionBarGreyColor)
    		{
    			actionBarBackground.setColor(actionBarGreyColor);
    		}
    		
    		getActionBar().show();
    	}
    	    	
    	if (issuesTitle.equals(issueTag))
    	{
    		// Each branch adds a fragment only when none with that tag is attached, so choosing
    		// the current screen again adds nothing; instances are cached in fields and reused on
    		// later visits.
    		if (fragManager.findFragmentByTag(issuesTitle) == null)
    		{
    			if (issuesFragment == null)
    			{
    				issuesFragment = new IssuesHostFragment();
    			}
    			newFragment = issuesFragment;
    			activeTag = issueTag;
    		}
    	}
    	else if (favoritesTitle.equals(issueTag))
    	{
    		if (fragManager.findFragmentByTag(favoritesTitle) == null)
    		{
    			if (favoritesFragment == null)
    			{
    				favoritesFragment = new FavoritesFragment();
    			}
    			newFragment = favoritesFragment;
    			activeTag = issueTag;
    		}
    	}
    	else if (myAccountTitle.equals(issueTag))
    	{
    		if (fragManager.findFragmentByTag(myAccountTitle) == null)
    		{
    			if (myAccountFragment == null)
    			{
    				myAccountFragment = new MyAccountFragment();
    			}
    			newFragment = myAccountFragment;
    			activeTag = issueTag;
    		}
    	}
    	else if (alertsTitle.equals(issueTag))
    	{
    		if (fragManager.findFragmentByTag(alertsTitle) == null)
    		{
    			if (alertsFragment == null)
    			{
    				alertsFragment = new AlertsFragment();
    			}
    			newFragment = alertsFragment;
    			activeTag = issueTag;
    		}
    	}
    	else if (feedbackTitle.equals(issueTag))
    	{
    		if (fragManager.findFragmentByTag(feedbackTitle) == null)
    		{
    			if (feedbackFragment == null)
    			{
    				feedbackFragment = new FeedbackFragment();
    			}
    			newFragment = feedbackFragment;
    			((AppboyFeedbackFragment)feedbackFragment).setFeedbackFinishedListener(new b_2()
    			{
    			});
    			activeTag = issueTag;
    		}
    	}
    	else if (liveTitle.equals(issueTag))
    	{
    		if (fragManager.findFragmentByTag(liveTitle) == null)
    		{
    			if (liveFragment == null)
    			{
    				liveFragment = new LiveFragment();
    			}
    			newFragment = liveFragment;
    			activeTag = issueTag;
    		}
    	}
    	else if (helpTitle.equals(issueTag))
    	{
    		if (fragManager.findFragmentByTag(helpTitle) == null)
    		{
    			// Help shows the demo issue; when its path is missing, no fragment is added and a
    			// LoadDemoMIBEvent is posted instead, so the screen stays as it was.
    			final String demoIssue = getDemoIssuePath();
    			if (demoIssue != null)
    			{
    				newFragment = HelpFragment.newInstance(demoIssue);
    				activeTag = issueTag;
    			}
    			else
    			{
    				//Demo issue is not present, force download.
    				EventBus.getDefault().post(new LoadDemoMIBEvent());
    			}
    		}
    	}
    	else if (aboutTitle.equals(issueTag))
    	{
    		if (fragManager.findFragmentByTag(aboutTitle) == null)
    		{
    			if (aboutFragment == null)
    			{
    				aboutFragment = new AboutFragment();
    			}
    			newFragment = aboutFragment;
    			activeTag = issueTag;
    		}
    	}
    	else if (archiveTitle.equals(issueTag))
    	{
    		if (fragManager.findFragmentByTag(archiveTitle) == null)
    		{
    			if (archiveFragment == null)
    			{
    				archiveFragment = new ArchiveFragment();
    			}
    			newFragment = archiveFragment;
    			activeTag = issueTag;
    		}
    	}
    	else if (importExportTitle.equals(issueTag))
    	{
    		// Import/export also needs the static flag, so a request for it does nothing while the
    		// flag is false.
    		if (importExportEnabled && (fragManager.findFragmentByTag(importExportTitle) == null))
    		{
    			if (importExportFragment == null)
    			{
    				importExportFragment = new ImportExportFragment();
    			}
    			newFragment = importExportFragment;
    			activeTag = issueTag;
    		}
    	}
    	
    	if (null != newFragment && activeTag != null)
    	{
    		// Other screens first return to Now Reading, so only one of them sits above it;
    		// Archive skips this and stacks on top of whatever is showing.
    		if (!archiveTitle.equals(issueTag))
    		{
    			fragManager.popBackStack(nowReadingTitle, 0);
    		}
            
            final android.support.v4.app.FragmentTransaction transaction = fragManager.beginTransaction();
            // Tagging with the title lets the findFragmentByTag checks above detect this screen on
            // the next call.
            transaction.add(R.id.content_frame, newFragment, activeTag);
            transaction.addToBackStack(activeTag);
            
            transaction.commit();
    	}
    	
		// A screen event is posted only when a fragment was added; Now Reading, an already shown
		// screen or an unknown tag posts none.
		if (null != activeTag)
		{
			final AnalyticsEvent a = new AnalyticsEvent();
			a.mScreenTag = activeTag;
			EventBus.getDefault().post(a);
		}
    	
        // The drawer is closed on every call, including calls that change nothing.
        drawerLayout.closeDrawer(drawerList);
    }
    
    /**
     * Display the fragment wanted in the content_frame <code>FrameLayout</code>.
     */
    @Override
	public void onEventMainThread(SwitchFragmentEvent f)
    {
    	setIssueTag(f.fragment);
    }
    
    @Override
    protected void onPause()
    {
    	// Clears the application's activity reference before pausing; onResume sets it again.
    	attachShareImage();
    	super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	((WhiteLabelApplication)getApplication()).setActivity(this);
    	super.onResume();
    }
    
    /**
     * The reference is cleared only while it still points to this activity, so a newer activity
     * that registered in its own onResume is not cleared when an older one pauses or is destroyed.
     */
    private void attachShareImage()
    {
    	WhiteLabelApplication application = (WhiteLabelApplication)getApplication();
    	Activity registeredActivity = application.activity;
    	
    	if (null != registeredActivity)
    	{
    		if (registeredActivity.equals(this))
    		{
    			application.setActivity(null);
    		}
    	}
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
    	super.onPostCreate(savedInstanceState);
    	
    	if (drawerLayout.isDrawerOpen(drawerList))
    	{
    		// When the drawer is open at this point, the action bar gets an opaque black
    		// background.
    		getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF000000));
    	}
    	
    	// Rescanning here picks up downloads that finished while no receiver of this activity was
    	// registered.
    	loadDemoIssue();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onDestroy()
    {
    	unregisterReceiver(downloadCompleteReceiver);
        unregisterReceiver(downloadNotificationReceiver);
    	attachShareImage();
    	super.onDestroy();
    }
    
    @Override
	protected void onNewIntent(Intent intent)
    {
		super.onNewIntent(intent);
		// Links delivered to a running instance are handled without the recents check used in
		// onCreate.
		handleInternalLink(intent);
	}

	private boolean handleInternalLink(Intent intent)
	{
        final Uri data = intent.getData();
        if (data != null && data.getScheme() != null && data.getScheme().equals("internal"))
        {
	        InternalLinkEvent ilme = new InternalLinkEvent();
	        ilme.mDestination = data.getSchemeSpecificPart().substring(2);
	        onEvent(ilme);
	        return true;
        }
		
		return false;
	}

	@Override
	public void onEvent(InternalLinkEvent ilme)
	{
		super.onEvent(ilme);
		
		// Destinations split into target and action, so "issue/123" gives target "issue" and
		// action "123"; a destination without a slash is left to the superclass alone.
		String[] fields = ilme.mDestination.split("/");
		
		if (fields.length > 1)
		{
			String target = fields[0];
			String action = fields[1];
			
			long id;
			
			// An issue link opens the issues screen and posts a sticky preview of product type 0,
			// limited to that one product; an ID that does not parse becomes -1. Sticky posting
			// lets a subscriber that registers after the post still receive it.
			if ("issue".equalsIgnoreCase(target))
			{
				IssuePreviewEvent ipe = new IssuePreviewEvent();
				ipe.mProduct = new ProductInfo(getApplicationContext());
				try
				{
					id = Long.valueOf(action);
				}
				catch(NumberFormatException e)
				{
					Logger.error(logTag, "Unable to parse issue id", e);
					id = -1;
				}
				ipe.mProduct.issueId = id;
				ipe.mProduct.productType = 0;
				ipe.mOnlyThisProduct = true;
				
				setIssueTag(issuesTitle);
				EventBus.getDefault().postSticky(ipe);
			}
			
			// "subscriptions/open" shows the subscription popup; any other action is read as a
			// subscription ID and previewed like an issue, but with product type 1.
			if ("subscriptions".equalsIgnoreCase(target))
			{
				if ("open".equalsIgnoreCase(action))
				{
					EventBus.getDefault().post(new SubscriptionPopupEvent());
				}
				else
				{
					IssuePreviewEvent ipe = new IssuePreviewEvent();
					ipe.mProduct = new ProductInfo(getApplicationContext());
					try
					{
						id = Long.valueOf(action);
					}
					catch(NumberFormatException e)
					{
						Logger.error(logTag, "Unable to parse subscription id", e);
						id = -1;
					}
					ipe.mProduct.issueId = id;
					ipe.mProduct.productType = 1;
					ipe.mOnlyThisProduct = true;
					
					setIssueTag(issuesTitle);
					EventBus.getDefault().postSticky(ipe);
				}
			}
			
			// These checks run independently of the ones above, so "open" routes to whichever of
			// these targets matches, and other targets fall through.
			if ("open".equalsIgnoreCase(action))
			{
				if ("library".equalsIgnoreCase(target))
				{
					setIssueTag(issuesTitle);
				}
				
				if ("help".equalsIgnoreCase(target))
				{
					setIssueTag(helpTitle);
				}
				
				if ("my_account".equalsIgnoreCase(target))
				{
					setIssueTag(myAccountTitle);
				}
				
				if ("live".equalsIgnoreCase(target))
				{
					setIssueTag(liveTitle);
				}
				
				if ("now_reading".equalsIgnoreCase(target))
				{
					setIssueTag(nowReadingTitle);
				}
			}
		}
	}

	

	@Override
	public void onEventMainThread(DecompressEvent e)
	{
		super.onEventMainThread(e);

		// Only finished, successful decompressions act; a failed one does nothing here.
		if (e.isDone)
		{
			// When getDemoIssuePath returns null, the equals check fails and the result is treated
			// as a regular issue below.
			if (e.result && e.mDecompressPath.equals(getDemoIssuePath()))
			{
				// The brand's start screen is compared with the start keys; an unmatched value
				// leaves the current screen in place.
				final String startScreen = getResources().getString(R.string.brand_start_in);
				if (startScreen.equals(startLibraryKey))
				{
					setIssueTag(issuesTitle);
				}
				else if (startScreen.equals(startLiveKey))
				{
					setIssueTag(liveTitle);
				}
				else if (startScreen.equals(startMyAccountKey))
				{
					setIssueTag(myAccountTitle);
				}

				getActionBar().show();
				
			}
			else if (e.result)
			{
				// Other issues are reported to the service as available, keyed by the decompress
				// path under "issueID"; a RemoteException is ignored, so that report is not
				// retried.
				Message m = Message.obtain();
				m.what = 6;
				Bundle bundle = new Bundle();
				bundle.putString("issueID", e.mDecompressPath);
				bundle.putBoolean("isAvailable", true);
				m.setData(bundle);
				
				try
				{
					serviceMessenger.send(m);
				}
				catch(RemoteException rex) 
				{
				}
			}
		}
	}
	
	static final String logTag = WhiteLabelActivity.class.getSimpleName();

	/**
	 * Set from string resources in onCreate and null before it; public and static, so code outside
	 * the activity reads the values of the latest onCreate.
	 */
	public static String issuesTitle;
	public static String favoritesTitle;
	public static String myAccountTitle;
	public static String alertsTitle;
	public static String feedbackTitle;
	public static String liveTitle;
	public static String helpTitle;
	public static String importExportTitle;
	public static String aboutTitle;
	public static String archiveTitle;
	/**
	 * The screen that leaving My Account or a finished import/export wizard returns to: Now
	 * Reading.
	 */
	public static String mainFragment;
	
	/**
	 * These flags outlive each activity instance: onCreate and the config handler write them, and
	 * a new instance in the same process starts with the values the last one left.
	 */
	public static boolean importExportEnabled = false;
	public static boolean subscriptionApiEnabled = false;
	public static boolean liveEnabled = false;
	public static boolean libraryRestricted = false;

	public static boolean issuesRestricted = false;
	
	/**
	 * Each field stays null until its screen is first opened, then the same object is reused for
	 * that activity instance.
	 */
	Fragment aboutFragment;
	Fragment alertsFragment;
	Fragment feedbackFragment;
	Fragment importExportFragment;
	Fragment favoritesFragment;
	Fragment liveFragment;
	Fragment myAccountFragment;
	Fragment issuesFragment;
	Fragment archiveFragment;
	
    /**
     * DownloadManager's broadcasts come from the download provider, another app, so from Android
     * 13 on the receivers have to be registered as exported to get them.
     */
    private void registerDownloadReceiver(BroadcastReceiver receiver, String action)
    {
        if (Build.VERSION.SDK_INT >= 33)
        {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }

    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            DownloadManager dMgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // The extra defaults to 0 when missing, and the query filters on that single ID.
            Long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            Query query = new Query().setFilterById(downloadId.longValue());
            Cursor cursor = dMgr.query(query);

            // Paused, pending, running and unknown statuses are only logged.
            while (cursor.moveToNext())
            {
                switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)))
                {
                    case DownloadManager.STATUS_PAUSED:
                    {
                        Logger.info(logTag, "Download paused!");
                        break;
                    }
                    case DownloadManager.STATUS_PENDING:
                    {
                        Logger.info(logTag, "Download pending!");
                        break;
                    }
                    case DownloadManager.STATUS_RUNNING:
                    {
                        Logger.info(logTag, "Download in progress!");
                        break;
                    }
                    case DownloadManager.STATUS_SUCCESSFUL:
                    {
                        Logger.info(logTag, "Download complete!");
                        // On success, the whole preference scan in loadDemoIssue runs, which
                        // handles this download together with any other finished one.
                        loadDemoIssue();
                        if (appboyEnabled)
                        {
                        	com.appboy.Appboy.getInstance(context).logCustomEvent("Issue Downloaded");
                        }
                        break;
                    }
                    case DownloadManager.STATUS_FAILED:
                    {
                        Logger.info(logTag, "Download failed!");
                        // A failure shows a toast; the stored download ID is left unchanged.
                        Toast.makeText(getApplicationContext(), "Download Failed!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:
                    {
                        Logger.info(logTag, "Download is nowhere in sight");
                        break;
                    }
                }
            }
        }
    };
    
    /**
     * Registered for notification clicks, but its handler does nothing, so clicks have no effect
     * here.
     */
    private final BroadcastReceiver downloadNotificationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	
        }
    };
    
    public void onEventMainThread(final ServicePlusGetAppConfigCompleteEvent event)
    {
        // Everything below runs only when the config request succeeded.
        if (event.success)
        {
            final boolean areIssuesProtected = issuesRestricted || libraryRestricted;
        	final SharedPreferences prefs = getSharedPreferences(downloadCompletePrefsName, 0);
            final Map<String, ?> all = prefs.getAll();
            for (final String key : all.keySet())
            {
                try
                {
                    // Keys are product IDs stored by loadDemoIssue; a key that does not parse as
                    // an int raises NumberFormatException, which is logged, and the entry stays.
                    long issueId = Integer.valueOf(key);
                    final int mibId = prefs.getInt(key, 0);
                    // A value of 0 is skipped; onComplete removes the entry and onFailure keeps
                    // it, so failed reports are retried on each later config event.
                    if (mibId != 0)
                    {
                        ServicePlusManager.INSTANCE.notifyDownloadComplete(issueId, mibId, new DownloadListener()
                        {
                            @Override
                            public void onComplete()
                            {
                                getSharedPreferences(downloadCompletePrefsName, 0).edit().remove(key).apply();
                            }

                            @Override
                            public void onFailure()
                            {
                            }
                        });
                    }
                }
                catch(IllegalStateException e)
                {
                    Logger.error(logTag, "Unable post download complete", e);
                }
                catch(NumberFormatException e)
                {
                    Logger.error(logTag, "Unable post download complete", e);
                }
            }
            
            final AppConfig config = ServicePlusManager.INSTANCE.appConfig;
            final ArrayList<TrackerConfig> trackers = new ArrayList<TrackerConfig>();

            if (null != config.getLocalyticsKey())
            {
            	TrackerConfig tc = new TrackerConfig();
            	tc.type = 2;
            	tc.value = config.getLocalyticsKey();
            	trackers.add(tc);
            }
            
            if (null != config.getOmnitureKey())
            {
            	TrackerConfig tc = new TrackerConfig();
            	tc.type = 4;
            	tc.value = config.getOmnitureKey();
            	tc.extra = config.getOmnitureTrackingServer();
            	trackers.add(tc);
            }

            if (null != config.getFlurryKey())
            {
            	TrackerConfig tc = new TrackerConfig();
            	tc.type = 3;
            	tc.value = config.getFlurryKey();
            	trackers.add(tc);
            }
            
            if (null != config.getGoogleAnalyticsKey())
            {
            	TrackerConfig tc = new TrackerConfig();
            	tc.type = 1;
            	tc.value = config.getGoogleAnalyticsKey();
            	trackers.add(tc);
            }
            
            // The list is empty when the config supplies no key.
            EventTracker.getInstance().start(this, trackers);
            
            SharedPreferences inclusiveIssue = getSharedPreferences(inclusivePrefsName, 0);
            
            // The offer appears at most once: the preference defaults to true and is set to false
            // before the dialog shows, so dismissing it does not bring it back. It also needs a
            // non-zero issue ID and unrestricted issues.
            if (config.getInclusiveIssueId() != 0 && !areIssuesProtected && inclusiveIssue.getBoolean(inclusiveFirstKey, true))
            {
            	inclusiveIssue.edit().putBoolean(inclusiveFirstKey, false).apply();
            	InclusiveDownloadDialog.newInstance(R.string.inclusive_issue_download_dialog_title, 
            										R.string.inclusive_issue_download_dialog_text, 
            										config.getInclusiveIssueId()).show(fragmentManager, null);
            }
            
            // With restricted issues, the flag is not taken from the config and keeps whatever
            // value it had.
            if (!areIssuesProtected)
            {
            	subscriptionApiEnabled = config.isSubscriptionApiEnabled();
            }
            
            if (subscriptionApiEnabled)
            {
            	ArrayAdapter navAdapter = (ArrayAdapter)((HeaderViewListAdapter)drawerList.getAdapter()).getWrappedAdapter();
            	// Position 3 assumes Now Reading, Issues and Favorites come first; with restricted
            	// issues only Now Reading precedes it, so it goes at position 1.
            	final Pair<Integer, String> myAccountItem = new Pair<Integer, String>(R.drawable.my_account, myAccountTitle);
            	// Pair equality compares both icon and title, so a row already added in onCreate
            	// is found and not inserted twice.
            	if (navAdapter.getPosition(myAccountItem) < 0)
            	{
            		navAdapter.insert(myAccountItem, areIssuesProtected ? 1 : 3);
            	}
            }

            // The share item is touched only when present, and the menu is invalidated only when
            // its visibility actually changes.
            if (null != shareActionItem)
            {
                final boolean shareEnabled = config.isSharingEnabled();
                if (shareEnabled != shareActionItem.isVisible())
                {
                    shareActionItem.setVisible(shareEnabled);
                    invalidateOptionsMenu();
                }
            }
        
        }
    }
    
    public void onEventMainThread(final SubscriptionPopupEvent subscriptions)
    {
    	// Each event shows a new popup instance under the tag "SubscriptionsPopup".
    	final SubscriptionsFragment newFragment = SubscriptionsFragment.newInstance();
        newFragment.show(fragmentManager, "SubscriptionsPopup");
    }
    
    public void onEventBackgroundThread(final ProductPurchasedEvent event)
    {
        // Runs on a background thread, and only for result 1 with a product that has storeData.
        if (event.mResult == 1
            && event.mProduct != null
            && null != event.mProduct.storeData)
        {
            final String title = event.mProduct.title;
            final String priceText = event.mProduct.storeData;
            // sortKey is divided by one million, so 2990000 gives 2.99, sent as "2.99"; storeData
            // goes along as the currency.
            final String price = String.valueOf(event.mProduct.sortKey / 1e6f);
            
            if (appboyEnabled)
            {
            	final BigDecimal priceValue = BigDecimal.valueOf(event.mProduct.sortKey / 1e6f);
                com.appboy.Appboy.getInstance((Context) this).logPurchase(title, priceText, priceValue, 1);
            }
            
        	final AnalyticsEvent a = new AnalyticsEvent();
            a.mEventDescription = "Item purchased";
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("issue", event.mProduct.productIdentifier);
            map.put("price", price);
            map.put("currency", event.mProduct.storeData);
            a.mParameters = map;
            EventBus.getDefault().post(a);

        }
    }
    
    /**
     * Handles an event to decompress an mib file.
     */
    public void onEvent(final DecompressIssueEvent e)
    {
        // While decompressor is null, the event is dropped.
        if (null != decompressor)
        {
            decompressor.decompress(e.mMIBFilePath, e.mDestinationDirectory, true);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Billing gets the result first when it is available, then the superclass handles the
        // result as well.
        if (BillingManager.getInstance().isBillingAvailable())
        {
            final BillingHelper billing = BillingManager.billing;
            billing.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Compared with the brand_start_in string resource in the DecompressEvent handler.
     */
    private static String startLibraryKey = "Library";
    private static String startMyAccountKey = "MyAccount";
    private static String startLiveKey = "Live";

	/**
	 * One boolean in these preferences records whether the inclusive-issue offer is still due.
	 */
	private static String inclusivePrefsName = "InclusiveIssuePreferences";
    private static String inclusiveFirstKey = "InclusiveIssueFirst";
    
    /**
     * Package-private and shared by loadDemoIssue and the app-config handler: keys are product IDs
     * and values are MIB IDs still awaiting a successful report.
     */
    static String downloadCompletePrefsName = "DownloadCompletePreferences";
}
