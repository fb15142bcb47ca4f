package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.layout.BlockViewFactory;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.SlideView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Allows {@link android.support.v4.view.ViewPager} to dynamically load its
 * child views, representing the horizontal slides in a Tower Scroll issue.
 */
public class SlidePagerAdapter extends PagerAdapter {

	/**
	 * The list of slides. (read-only)
	 */
	public List<Slide> slides;
	
	/**
	 * Create a SlidePagerAdapter.
	 */
	public SlidePagerAdapter(List<Slide> aSlides, Context context, IssueSize issueSize, float scale) {
		slides = aSlides;
		this.context = context.getApplicationContext();
		this.issueSize = issueSize;
		this.scale = scale;
		
		activeSlideViews = new SparseArray<SlideView>();
		savedSlideStates = new HashMap<String, SparseArray<Parcelable>>();
	}

	/**
	 * The context used to inflate the slides.
	 */
    private Context context;

	/**
	 * The active slides, along with their positions.
	 */
	private SparseArray<SlideView> activeSlideViews;

	/**
	 * The issue size, used to rebuild views.
	 */
	private IssueSize issueSize;
	
	/**
	 * The scale, used to rebuild views.
	 */
	private float scale;
	
	
	/**
	 * The saved slide states, used to restore slides state between calls to
	 * instantiateItem() and destroyItem().
	 */
	private Map<String, SparseArray<Parcelable>> savedSlideStates;

	/**
	 * Instantiate a slide.
	 */
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		
		// Create and layout the slide
		Slide slide = slides.get(position);
		// Inflated with no parent so that the explicit layout params set next are the ones used.
		SlideView slideView = (SlideView) LayoutInflater.from(context).inflate(LayoutResources.slide, null);
		slideView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, slide.height));
		slideView.setBackgroundColor(slide.backgroundColor);
		Resources resources = context.getResources();
		// The border is rebuilt on every instantiation, so it uses the current orientation.
		IssueBorder issueBorder = new IssueBorder(resources.getDisplayMetrics(),
				resources.getConfiguration().orientation, issueSize.height, issueSize.width);

		// Clickable areas and inline popups are brought to the front after all blocks are added
		Collection<View> clickableAreaViews = new ArrayList<View>();
		Collection<View> popupViews = new ArrayList<View>();
		for ( Block block : slide.blocks ) {
			for ( View blockView : BlockViewFactory.createBlockViews(context, slideView, block,
					BlockLayoutUtils.buildLayoutParams(block, issueBorder), scale, null, issueBorder) ) {
				if ( ClickableAreaView.class.isInstance(blockView) ) {
					clickableAreaViews.add(blockView);
				} else if ( InlinePopupView.class.isInstance(blockView) ) {
					popupViews.add(blockView);
				}
			}
		}
		// Clickable areas are raised first and popups second, so popups end up above clickable
		// areas.
		for ( View view : clickableAreaViews ) {
			view.bringToFront();
		}
		for ( View view : popupViews ) {
			view.bringToFront();
		}
		// The view id is the position. Hierarchy state is saved and restored per view id within
		// this slide.
		slideView.setId(position);
		
		// Restore the slide state (if any)
		String slideId = slides.get(position).id;
		SparseArray<Parcelable> slideState = savedSlideStates.get(slideId);
		if ( slideState != null ) {
			slideView.restoreHierarchyState(slideState);

			// Drop any saved state for this slide
			savedSlideStates.remove(slideId);
		}
		
		// Cache the slide view
		activeSlideViews.put(position, slideView);

		// Attach the slide to the pager
		container.addView(slideView);

		return slideView;
	}
	
    @Override
	public final void restoreState(Parcelable state, ClassLoader loader) {
		// Restore slide states
		if ( state != null ) {
			Bundle bundle = (Bundle) state;
			bundle.setClassLoader(loader);
			for ( Slide slide : slides ) {
				// Every slide gets an entry, which is null when the bundle has no state for it.
				savedSlideStates.put(slide.id, bundle.getSparseParcelableArray(slide.id));
			}

		}
	}

	/**
	 * Save slide states.
	 */
	@Override
	public final Parcelable saveState() {
		// Start with saved slide states
		Bundle bundle = null;
		// Destroyed slides' states come first, then active slides overwrite any entry with the
		// same slide id.
		if ( savedSlideStates.size() > 0 ) {
			bundle = new Bundle();
			for ( Map.Entry<String, SparseArray<Parcelable>> entry : savedSlideStates.entrySet() ) {
				bundle.putSparseParcelableArray(entry.getKey(), entry.getValue());
			}
		}
		if ( bundle == null )
			bundle = new Bundle();

		// Add any active slide states
		for ( int i = 0; i < activeSlideViews.size(); i++ ) {
			// The key is a pager position, not a slide id. It is mapped to the slide id via
			// slides.
			int slideId = activeSlideViews.keyAt(i);
			SlideView slide = activeSlideViews.get(slideId);
			SparseArray<Parcelable> slideState = null;
			if ( slide != null ) {
				slideState = new SparseArray<Parcelable>();
				slide.saveHierarchyState(slideState);
			}
			if ( slideState != null ) {
				bundle.putSparseParcelableArray(slides.get(slideId).id, slideState);
			}
		}

		return bundle;
	}
    
	/**
	 * Save slide states and remove slide.
	 */
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		if ( SlideView.class.isInstance(object) ) {

			// Drop from active slides array
			activeSlideViews.delete(position);

			// Keep track of this slide's state
			SparseArray<Parcelable> slideState = new SparseArray<Parcelable>();
			((SlideView) object).saveHierarchyState(slideState);
			String slideId = slides.get(position).id;
			savedSlideStates.put(slideId, slideState);
			
			// Remove slide from Android view tree
			container.removeView((View) object);
		}
	}

	/**
	 * Return the number of slides in the issue.
	 */
	@Override
	public final int getCount() {
		return slides == null ? 0 : slides.size();
	}

	/**
	 * Return true since our instantiateItem returns the slide as the object
	 * associated with its position.
	 */
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
