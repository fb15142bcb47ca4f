package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.model.Tower;

/**
 * Content of a {@link TowerScrollView} (root of layout tower): the frame that the tower's block
 * views are attached to, holding the tower model they come from.
 */
public class TowerContentView extends FrameLayout {

    /**
     * Null until setTowerModel is called; getTowerModel returns whatever was last set, null
     * included.
     */
    private Tower tower;

    /**
     * This is the constructor used when the view is inflated from a layout.
     */
    public TowerContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTowerModel(Tower tower) {
        this.tower = tower;
    }

    public Tower getTowerModel() {
        return tower;
    }
}
