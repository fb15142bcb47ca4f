/*
 * Turns vertical XML files into a Vertical model (parseVertical) or a VerticalLayout summary
 * (parseLayout) with android.sax element listeners. parseVertical resets the static parse state
 * and has bindListeners attach listeners to the tower and deck paths of one section, or of both
 * vertical_v and vertical_h in a dual layout file. Each start listener builds a model with a
 * parse* helper into a static current* field, and the matching end listener attaches it to the
 * open block, slide or Vertical. Sizes go through parseScaledInt, which reads the static scale
 * that parseVertical sets first.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.net.Uri;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Pair;
import android.util.Xml;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.ImageSpec;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.PopupInfo;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.TriggerType;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses vertical XML files into {@link Vertical} models and layout information.
 */
public final class VerticalXmlParser {

    /**
     * The block whose element is open. Child element listeners add their items to it,
     * computePinOffset and createSlideBlock read it, and the block end listeners set it back to
     * null.
     */
    static Block currentBlock;
    /**
     * The open deck slide. Deck block end listeners add their block to it, so it is non-null
     * whenever a deck block ends.
     */
    static Slide currentSlide;
    /**
     * This field and the next five each hold one item from its element's start listener until its
     * end listener attaches it to currentBlock and resets the field to null. The popup is attached
     * as the block's popupInfo rather than as an item.
     */
    static ImageBlock currentImage;
    static MediaBlock currentMedia;
    static ClickableAreaBlock currentClickableArea;
    static PopupInfo currentPopup;
    static HtmlBlock currentHtml;
    static SlideShowBlock currentSlideShow;
    /**
     * The last parsed tower transition. It stays set after being attached; parsingDual alone
     * decides whether a block takes it.
     */
    static ImageSpec currentTransition;
    /**
     * Set when a tower transition has been parsed and not yet attached to a tower block.
     */
    static boolean parsingDual = false;
    /**
     * Set by parseVertical. baseDir is the directory of the parsed file and is used to resolve
     * relative sources, and referrer is copied into each clickable area.
     */
    static String baseDir, appVersion, referrer;
    /**
     * Multiplier used by parseScaledInt. parseVertical sets it to the requested scale size, or to
     * 1.0 when scaling is off; parseLayout leaves it as it is.
     */
    static float scale;

    /**
     * Sources are resolved as baseDir + this + source, so "img/a.png" under "/data/v1" becomes
     * "/data/v1/assets/img/a.png" when the separator is "/".
     */
    static final String assetsPath = File.separator + "assets" + File.separator;
    static final String verticalsPath = File.separator + "verticals" + File.separator;

    // Offset of the current block towards the edges it is pinned to: first horizontal, then vertical
    static Pair<Integer, Integer> computePinOffset() {
        // top holds the scaled width and left the scaled height (see parseBlock), so offsetX
        // starts from the width and offsetY from the height. currentBlock must be set before this
        // is called.
        int offsetY = 0;
        int offsetX;
        // With pin-to LEFT, width 300 and margin-left 20, offsetX is 280. OUTER_RIGHT and any
        // other edge give 0, and no pin-to gives the full width.
        if (currentBlock.startEdge != null) {
            switch (currentBlock.startEdge) {
                case LEFT:
                case OUTER_LEFT:
                    offsetX = currentBlock.top - currentBlock.paddingLeft;
                    break;
                case RIGHT:
                    offsetX = currentBlock.top - currentBlock.paddingRight;
                    break;
                case OUTER_RIGHT:
                default:
                    offsetX = 0;
                    break;
            }
        } else {
            offsetX = currentBlock.top;
        }
        // The vertical side mirrors this: TOP or OUTER_TOP subtracts margin-top, BOTTOM subtracts
        // margin-bottom, other edges leave 0, and no vpin-to gives the full height.
        if (currentBlock.endEdge != null) {
            switch (currentBlock.endEdge) {
                case TOP:
                case OUTER_TOP:
                    offsetY = currentBlock.left - currentBlock.paddingTop;
                    break;
                case BOTTOM:
                    offsetY = currentBlock.left - currentBlock.paddingBottom;
                    break;
                default:
                    break;
            }
        } else {
            offsetY = currentBlock.left;
        }
        return new Pair<>(offsetX, offsetY);
    }

    /**
     * Absent position or size attributes give 0, and every size is scaled.
     */
    static ClickableAreaBlock parseClickableArea(Attributes attrs) {
        final ClickableAreaBlock area = new ClickableAreaBlock();
        area.positionX = parseScaledInt(attrs.getValue("x"));
        area.positionY = parseScaledInt(attrs.getValue("y"));
        area.height = parseScaledInt(attrs.getValue("height"));
        area.width = parseScaledInt(attrs.getValue("width"));
        // The referrer is the one passed to the running parseVertical call.
        area.issue = referrer;
        final String url = attrs.getValue("url");
        // Without a url attribute setUri is never called, so the area keeps ClickableAreaBlock's
        // own default uri.
        if (url != null) {
            area.setUri(Uri.parse(url));
        }
        area.allowExternalBrowser = parseFlag(attrs.getValue("allow-external-browser"));
        area.linkType = ClickableAreaBlock.parseLinkType(attrs.getValue("type"));
        final TriggerType trigger = ClickableAreaBlock.parseTriggerType(attrs.getValue("trigger"));
        // When parseTriggerType returns null, the trigger falls back to Tap.
        area.triggerType = trigger == null ? TriggerType.Tap : trigger;
        area.label = attrs.getValue("id");
        return area;
    }

    /**
     * Each boolean here is true only when its attribute is present and not "0". The image url is
     * the raw attribute string; linkUrl is filled in later by the popup end listener.
     */
    static PopupInfo parsePopup(Block block, Attributes attrs) {
        final PopupInfo popup = new PopupInfo();
        popup.type = PopupInfo.parsePopupType(attrs.getValue("type"));
        popup.animation = PopupInfo.parseAnimation(attrs.getValue("transition"));
        popup.closeOnTap = parseFlag(attrs.getValue("center"));
        popup.autoClose = parseFlag(attrs.getValue("close-box"));
        popup.showOnce = parseFlag(attrs.getValue("initially-visible"));
        popup.imageUrl = attrs.getValue("radio-group");
        return popup;
    }

    static void parseVerticalAttributes(Vertical v, Attributes attrs) {
        v.title = attrs.getValue("vertical-id");
        v.subtitle = attrs.getValue("article-id");
        v.code = attrs.getValue("article-part");
        // Boolean.valueOf is true only for "true" in any letter case, so a value of "1" gives
        // false here, unlike with parseFlag.
        v.zoomable = Boolean.valueOf(attrs.getValue("include-in-issue-preview"));
        final String orientation = attrs.getValue("orientation");
        // Orientation is stored as a code in paddingLeft: absent or auto gives 0, portrait 1 and
        // landscape 2. Any other value leaves paddingLeft untouched.
        if (orientation == null || orientation.equalsIgnoreCase("auto")) {
            v.paddingLeft = 0;
        } else if (orientation.equalsIgnoreCase("landscape")) {
            v.paddingLeft = 2;
        } else if (orientation.equalsIgnoreCase("portrait")) {
            v.paddingLeft = 1;
        }
        v.autoStart = Boolean.valueOf(attrs.getValue("sharing"));
        // A malformed sharing-url is caught and leaves url null instead of failing the parse.
        try {
            v.url = new URL(attrs.getValue("sharing-url"));
        } catch (MalformedURLException e) {
            v.url = null;
        }
        v.rotatable = Boolean.valueOf(attrs.getValue("toc"));
        v.setSizeSpec(attrs.getValue("device"));
        // transparent is the inverse of the tower-and-deck flag, so it is true when that attribute
        // is absent or "0".
        v.transparent = !parseFlag(attrs.getValue("tower-and-deck"));
        v.shadowed = parseFlag(attrs.getValue("tower-follows-deck"));
        // Colors are parsed by CommonUtils and stored in paddingRight (background) and paddingTop
        // (knockback).
        v.paddingRight = CommonUtils.parseColor(attrs.getValue("background-color-rgb"));
        final String knockbackColor = attrs.getValue("knockback-color-rgb");
        v.paddingTop = CommonUtils.parseColor(knockbackColor);
        final String knockbackAlpha = attrs.getValue("knockback-alpha");
        // Without knockback-alpha, scale is 0. A non-numeric value throws NumberFormatException,
        // which nothing here catches.
        v.scale = knockbackAlpha != null ? Float.parseFloat(knockbackAlpha) : 0.0f;
        // reversed is true only when both knockback attributes are present.
        v.reversed = knockbackAlpha != null && knockbackColor != null;
    }

    static ImageBlock parseImage(Vertical v, Attributes attrs) {
        final ImageBlock image = new ImageBlock();
        final Uri src = Uri.parse(attrs.getValue("src"));
        // relative sources point into the vertical's assets folder
        image.setUri(src.getScheme() == null ? Uri.parse("file://" + baseDir + assetsPath + src) : src);
        return image;
    }

    /**
     * The auto-play interval is an unscaled integer, and it is 0 when absent or non-numeric.
     */
    static SlideShowBlock parseSlideShow(Attributes attrs) {
        final SlideShowBlock slideShow = new SlideShowBlock();
        slideShow.showPageIndicator = parseFlag(attrs.getValue("show-page-indicator"));
        slideShow.userCanScroll = parseFlag(attrs.getValue("user-scrollable"));
        slideShow.autoPlay = parseFlag(attrs.getValue("auto-play"));
        slideShow.autoPlayInterval = parseInt(attrs.getValue("auto-play-interval"));
        slideShow.transition = SlideShowBlock.parseTransition(attrs.getValue("transition"));
        slideShow.infiniteLoop = parseFlag(attrs.getValue("looping"));
        return slideShow;
    }

    static MediaBlock parseMedia(Vertical v, Attributes attrs) {
        final Uri src = Uri.parse(attrs.getValue("src"));
        // Every scheme other than http or https, file included, is treated as relative, so
        // "file:x.mp4" becomes baseDir + "/assets/file:x.mp4".
        final String scheme = src.getScheme();
        // anything not streamed over http(s) is read from the assets folder
        final Uri uri = scheme == null || !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
                ? Uri.parse("file://" + baseDir + assetsPath + src) : src;
        final MediaBlock media = new MediaBlock();
        media.setUri(uri);
        media.displayMode = MediaBlock.parseDisplayMode(attrs.getValue("mediatype"));
        media.viewName = attrs.getValue("mediaid");
        // auto-start is read as an integer and 2 is folded into 1, so 1 and 2 both give 1. A
        // missing value gives 0, and other numbers pass through unchanged.
        media.positionMs = parseInt(attrs.getValue("auto-start"));
        if (media.positionMs == 2) {
            media.positionMs = 1;
        }
        media.hideOnComplete = parseFlag(attrs.getValue("hide-media-at-end"));
        media.looping = parseFlag(attrs.getValue("repeat-media-at-end"));
        media.muted = parseFlag(attrs.getValue("add-to-playlist"));
        media.autoStart = parseFlag(attrs.getValue("restart-on-toggle"));
        // The scaled position and size go into differently named fields: x to width, y to height,
        // width to marginY and height to marginX.
        media.width = parseScaledInt(attrs.getValue("x"));
        media.height = parseScaledInt(attrs.getValue("y"));
        media.marginY = parseScaledInt(attrs.getValue("width"));
        media.marginX = parseScaledInt(attrs.getValue("height"));
        return media;
    }

    static ImageSpec parseTransition(Attributes attrs) {
        final ImageSpec transition = new ImageSpec();
        final String effect = attrs.getValue("effect");
        // Effect and easing become integer codes, matched regardless of letter case and -1 when
        // absent or unknown. Push is 0 and fade 1, stored in height; linear is 0, ease-in 1,
        // ease-out 2 and ease-inout 3, stored in width.
        int effectType = -1;
        if (effect != null) {
            if (effect.equalsIgnoreCase("push")) {
                effectType = 0;
            } else if (effect.equalsIgnoreCase("fade")) {
                effectType = 1;
            }
        }
        transition.height = effectType;
        final String easing = attrs.getValue("easing");
        int easingType = -1;
        if (easing != null) {
            if (easing.equalsIgnoreCase("linear")) {
                easingType = 0;
            } else if (easing.equalsIgnoreCase("ease-in")) {
                easingType = 1;
            } else if (easing.equalsIgnoreCase("ease-out")) {
                easingType = 2;
            } else if (easing.equalsIgnoreCase("ease-inout")) {
                easingType = 3;
            }
        }
        transition.width = easingType;
        // The target slide is kept as the raw to-slide string.
        transition.source = attrs.getValue("to-slide");
        return transition;
    }

    static HtmlBlock parseHtml(Vertical v, Attributes attrs) {
        final HtmlBlock html = new HtmlBlock();
        final String src = attrs.getValue("src");
        final Uri uri = Uri.parse(src);
        final String scheme = uri.getScheme();
        // Uses the same http/https rule as parseMedia, appending the raw src text, so the same
        // text resolves to the same uri in both.
        html.setUri(scheme == null || !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
                ? Uri.parse("file://" + baseDir + assetsPath + src) : uri);
        html.overviewMode = parseFlag(attrs.getValue("resize-on-rotate"));
        html.wideViewport = parseFlag(attrs.getValue("scales-page-to-fit"));
        // backgroundType is an integer read from the transparent attribute, and it is 0 when that
        // attribute is absent or non-numeric.
        html.backgroundType = parseInt(attrs.getValue("transparent"));
        return html;
    }

    /**
     * A slide of a slideshow: one image, sized like the frame of the current block.
     */
    static Block createSlideBlock(AbstractBlockItem image) {
        final Block block = new Block();
        block.items.add(image);
        // Uses currentBlock rather than the image, so every slide of a slideshow gets the same top
        // and left. With width 300, margin-left 20, pin-to LEFT, height 200 and no vpin-to, that
        // is top 280 and left 200.
        final Pair<Integer, Integer> size = computePinOffset();
        block.top = size.first;
        block.left = size.second;
        return block;
    }

    /**
     * Only the slide's height is scaled.
     */
    static Slide parseSlide(Attributes attrs) {
        final Slide slide = new Slide();
        slide.id = attrs.getValue("slide-id");
        slide.height = parseScaledInt(attrs.getValue("height"));
        // The alpha is combined with the color only when both attributes exist. Otherwise
        // parseColor gets the color attribute alone, which may be null.
        if (attrs.getValue("background-color-rgb") != null && attrs.getValue("background-alpha") != null) {
            slide.backgroundColor = CommonUtils.parseColorWithAlpha(attrs.getValue("background-alpha"),
                    attrs.getValue("background-color-rgb"));
        } else {
            slide.backgroundColor = CommonUtils.parseColor(attrs.getValue("background-color-rgb"));
        }
        slide.syncSlideId = attrs.getValue("sync-slide-id");
        return slide;
    }

    static Block parseBlock(Vertical v, Attributes attrs) {
        final Block block = new Block();
        block.name = attrs.getValue("id");
        block.blockType = Block.parseBlockType(attrs.getValue("type"));
        // The scaled height goes into left and the scaled width into top. computePinOffset and the
        // content-size defaults below depend on this placement.
        block.left = parseScaledInt(attrs.getValue("height"));
        block.top = parseScaledInt(attrs.getValue("width"));
        // startOffset is set only for hanging blocks. Otherwise it keeps the value a new Block
        // has, which the tower block end listener compares with -1.
        if (attrs.getValue("hang") != null) {
            block.startOffset = parseScaledInt(attrs.getValue("hang"));
        }
        final int marginLeft = parseScaledInt(attrs.getValue("margin-left"));
        final int marginTop = parseScaledInt(attrs.getValue("margin-top"));
        final int marginRight = parseScaledInt(attrs.getValue("margin-right"));
        final int marginBottom = parseScaledInt(attrs.getValue("margin-bottom"));
        // The margins are stored as paddings after scaling, so the inner sizes below are all in
        // scaled units.
        block.paddingLeft = marginLeft;
        block.paddingTop = marginTop;
        block.paddingRight = marginRight;
        block.paddingBottom = marginBottom;
        block.verticalPosition = Block.parseVerticalPosition(attrs.getValue("snap"));
        block.startEdge = Block.parseEdgePosition(attrs.getValue("pin-to"));
        block.endEdge = Block.parseEdgePosition(attrs.getValue("vpin-to"));
        block.contentAlignment = Block.parseAlignment(attrs.getValue("pinning-edge"));
        block.captionAlignment = Block.parseAlignment(attrs.getValue("vpinning-edge"));
        block.animationDuration = CommonUtils.parseColor(attrs.getValue("background-color-rgb"));
        // max-zoom defaults to 1.0, and a value above 1.0 switches the source of the initial size
        // below. A non-numeric value throws NumberFormatException.
        block.scale = attrs.getValue("max-zoom") != null ? Float.parseFloat(attrs.getValue("max-zoom")) : 1.0f;
        block.fullscreen = parseFlag(attrs.getValue("paged-content"));
        // content defaults to the block size without its margins
        final int innerWidth = block.top - (block.paddingLeft + block.paddingRight);
        // Example: width 300 with left and right margins of 10 and 20 gives cornerRadius 270
        // unless content-width is set. opacity gets the height minus the top and bottom margins in
        // the same way.
        block.cornerRadius = attrs.getValue("content-width") != null
                ? parseScaledInt(attrs.getValue("content-width")) : innerWidth;
        final int innerHeight = block.left - (block.paddingTop + block.paddingBottom);
        block.opacity = attrs.getValue("content-height") != null
                ? parseScaledInt(attrs.getValue("content-height")) : innerHeight;
        // initial-x and initial-y are scaled into shadowSize and shadowOffset, and they are 0 when
        // absent.
        block.shadowSize = parseScaledInt(attrs.getValue("initial-x"));
        block.shadowOffset = parseScaledInt(attrs.getValue("initial-y"));
        int initialWidth = block.top - (block.paddingLeft + block.paddingRight);
        int initialHeight = block.left - (block.paddingTop + block.paddingBottom);
        // rotation and delay take the inner size unless max-zoom exceeds 1.0. In that case
        // initial-width and initial-height are used instead, and they become 0 when absent.
        if (block.scale > 1.0f) {
            initialWidth = parseScaledInt(attrs.getValue("initial-width"));
            initialHeight = parseScaledInt(attrs.getValue("initial-height"));
        }
        block.rotation = initialWidth;
        block.delay = initialHeight;
        // This last assignment decides animationDuration; the alpha is applied only when both
        // background attributes are present.
        if (attrs.getValue("background-color-rgb") != null && attrs.getValue("background-alpha") != null) {
            block.animationDuration = CommonUtils.parseColorWithAlpha(attrs.getValue("background-alpha"),
                    attrs.getValue("background-color-rgb"));
        } else {
            block.animationDuration = CommonUtils.parseColor(attrs.getValue("background-color-rgb"));
        }
        return block;
    }

    /**
     * Every present value except "0" is true, so "false" and the empty string count as true; null
     * is false.
     */
    static boolean parseFlag(String flag) {
        return flag != null && !flag.equalsIgnoreCase("0");
    }

    /**
     * Returns 0 for null or for anything Integer.valueOf rejects, such as "1.5" or "12px". A
     * leading sign is accepted.
     */
    static int parseInt(String value) {
        int x = 0;
        if (value != null) try {
            x = Integer.valueOf(value);
        } catch (NumberFormatException ignored) {
        }
        return x;
    }

    /**
     * Rounds to the nearest integer after scaling: with scale 1.5, "101" gives 151.5 and then 152.
     * An absent value stays 0.
     */
    static int parseScaledInt(String value) {
        return scale == 1.0f ? parseInt(value) : Math.round(parseInt(value) * scale);
    }

    /**
     * Reads the layout information of a vertical: its total height (the larger of the summed tower block heights
     * and the summed deck slide heights) and its playlist media. For a dual layout vertical, layout mode 2 selects
     * the horizontal layout, any other mode the vertical one.
     *
     * @return the layout, or null if the file could not be read
     */
    public static VerticalLayout parseLayout(String path, int layoutMode) throws SAXException {
        // Filled in document order during the parse and summed once it has finished.
        final ArrayList<Float> towerHeights = new ArrayList<>();
        final ArrayList<Float> deckHeights = new ArrayList<>();
        final VerticalLayout layout = new VerticalLayout();

        final RootElement root = new RootElement("vertical");
        // A scratch Vertical, used only so the root attributes can be parsed and the title copied
        // into layout.id.
        final Vertical v = new Vertical();

        root.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                parseVerticalAttributes(v, attributes);
                layout.id = v.title;
            }
        });

        // isDualLayout reads the file once more as text before the SAX parse. In a dual file only
        // the chosen section gets listeners, so the other section's heights and media are ignored.
        final boolean isDual = isDualLayout(path);
        Element start = root;

        if (isDual) {
            if (layoutMode == 2) {
                start = root.getChild("vertical_h");
            } else {
                start = root.getChild("vertical_v");
            }
        }

        FileInputStream is = null;
        // path must contain a '/'; otherwise substring gets an end index of -1 and throws.
        final String parentDir = path.substring(0, path.lastIndexOf('/'));
        // Shared by tower and deck media elements, so playlist items follow the document order of
        // flagged media across both.
        final StartElementListener mediaListener = new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // media flagged for the playlist is collected into the layout
                if (parseFlag(attributes.getValue("add-to-playlist"))) {
                    // playlist stays null when no media is flagged, so callers get null rather
                    // than an empty list.
                    if (layout.playlist == null) {
                        layout.playlist = new ArrayList<>();
                    }
                    // Resolved like the media block's own uri, so the playlist and the block
                    // name the same item.
                    Uri src = Uri.parse(attributes.getValue("src"));
                    final String scheme = src.getScheme();
                    if (scheme == null || !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) {
                        src = Uri.parse("file://" + parentDir + assetsPath + src);
                    }
                    final PlaylistItem item = new PlaylistItem(attributes.getValue("mediaid"), src.toString());
                    // Only the loop flag is copied onto the playlist item.
                    item.loop = parseFlag(attributes.getValue("repeat-media-at-end"));
                    layout.playlist.add(item);
                }
            }
        };

        Element block;

        // android.sax listeners fire only on these exact paths, tower/block/media and
        // deck/slide/block/media, so media nested anywhere else is never collected.
        block = start.getChild("tower").getChild("block");
        block.getChild("media").setStartElementListener(mediaListener);

        block.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Heights here are unscaled, so the layout height is in file units. Hanging blocks
                // do not advance the tower, so they add no height.
                if (attributes.getValue("hang") == null) {
                    towerHeights.add((float) parseInt(attributes.getValue("height")));
                }
            }
        });

        start = start.getChild("deck");
        block = start.getChild("slide");
        block.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Each slide contributes its own height attribute, whatever blocks it holds, and a
                // missing height counts as 0.
                deckHeights.add((float) parseInt(attributes.getValue("height")));
            }
        });

        block = block.getChild("block");
        block.getChild("media").setStartElementListener(mediaListener);

        try {
            is = new FileInputStream(path);
            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());

            float e = 0;
            for (float str : towerHeights) {
                e += str;
            }

            float h = 0;
            for (float e1 : deckHeights) {
                h += e1;
            }


            // Example: tower blocks of 100 and 200 (a hanging 50 is skipped) sum to 300, and deck
            // slides of 120 and 130 sum to 250, so the height is 300. With no blocks and no slides
            // it is 0.
            layout.height = Math.max(e, h);

        } catch (IOException ignored) {
            // Only an IOException, such as a missing file, gives null. A SAXException from bad XML
            // propagates to the caller.
            return null;
        } finally {
            CommonUtils.closeQuietly(is);
        }
        return layout;
    }

    // A dual layout file contains both a "vertical_v" and a "vertical_h" section
    private static boolean isDualLayout(String path) {
        // Searches the raw text, so either name counts wherever it appears in the file, even
        // inside attribute values or comments.
        BufferedInputStream is = null;
        final StringBuffer buf = new StringBuffer();
        final byte[] b = new byte[1024 * 8];
        int v_v = -1, v_h = -1;
        try {
            is = new BufferedInputStream(new FileInputStream(path));
            // Reads in 8 KB chunks and decodes each chunk with the platform default charset before
            // appending it.
            while (is.read(b) != -1) {
                buf.append(new String(b));
            }
            v_v = buf.indexOf("vertical_v");
            v_h = buf.indexOf("vertical_h");
        } catch (IOException e) {
            // A read failure is only printed, and the method then reports the file as not dual.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Both names must occur after position 0, so a text that begins with either name does not
        // count.
        return v_v > 0 && v_h > 0;
    }

    /**
     * Parses a vertical file. Sizes are multiplied by the scale size if scaling is requested.
     *
     * @return the vertical, or null if the file could not be read
     */
    public static Vertical parseVertical(String path, int layoutMode, boolean shouldScale, float scaleSize, String appVersion, String referrer) throws SAXException {
        // All parse state is static, so one parseVertical call must finish before another starts.
        // Each call first clears whatever the previous call left behind.
        currentBlock = null;
        currentImage = null;
        currentClickableArea = null;
        currentMedia = null;
        currentHtml = null;
        currentPopup = null;
        currentSlide = null;
        currentSlideShow = null;
        currentTransition = null;
        parsingDual = false;
        // With scaling off, scale 1.0 makes parseScaledInt return the raw integers.
        scale = shouldScale ? scaleSize : 1.0f;
        VerticalXmlParser.appVersion = appVersion;
        baseDir = path.substring(0, path.lastIndexOf('/'));
        VerticalXmlParser.referrer = referrer;

        final Vertical v = new Vertical();

        FileInputStream is = null;
        try {
            is = new FileInputStream(path);

            // blocks receives only blocks that contain a popup, keyed by block id, and
            // requiresEdition maps each media id to the block that holds it. In a dual file both
            // sections fill the same maps, so a later entry with the same key replaces an earlier
            // one.
            final HashMap<String, Block> blocks = new HashMap<>();
            final HashMap<String, Block> requiresEdition = new HashMap<>();

            final RootElement root = new RootElement("vertical");

            root.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    parseVerticalAttributes(v, attributes);
                }
            });

            // if we are going to get a spread then we will set start as a child of root
            Element start;
            Element alt_start = null;

            v.spread = isDualLayout(path);
            // The requested layoutMode is only recorded here; both sections of a dual file are
            // parsed either way.
            v.layoutMode = layoutMode;

            if (v.spread) {
                Logger.log("VerticalParser", "Vertical is dual layout");
                start = root.getChild("vertical_v");
                alt_start = root.getChild("vertical_h");
            } else {
                start = root;
            }

            // Sections are tagged by mode: 0 for a single layout, 1 for vertical_v and 2 for
            // vertical_h. The mode is passed on to addTowerBlock and addSlide.
            bindListeners(v, start, blocks, requiresEdition, v.spread ? 1 : 0);

            if (alt_start != null)
                bindListeners(v, alt_start, blocks, requiresEdition, 2);

            // Every listener bound above fires during this single call, in document order.
            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());

            v.blocks = blocks;
            v.extraBlocks = requiresEdition;


        } catch (IOException ignored) {
            // A missing or unreadable file gives null, while a SAXException propagates to the
            // caller.
            return null;
        } finally {
            CommonUtils.closeQuietly(is);
        }
        return v;
    }

    /**
     * Attaches listeners for one section rooted at start; layoutMode tags that section's tower
     * blocks and slides.
     */
    private static void bindListeners(final Vertical v, Element start, final HashMap<
            String, Block> blocks, final HashMap<String, Block> requiresEdition, final int layoutMode) {

        // build our listeners for when an Element Block is found
        final ElementListener imgBlockEl = new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentImage = parseImage(v, attributes);
            }

            @Override
            public void end() {
                // If the block already holds a slideshow, the image becomes one of its slides;
                // otherwise it joins the block items, where a later slideshow end moves it. Either
                // way, every image of a block that has a slideshow ends up as a slide, whatever
                // the element order.
                for (AbstractBlockItem item : currentBlock.items) {
                    if (SlideShowBlock.class.isInstance(item)) {
                        // an image inside a slideshow becomes a slide of its own
                        ((SlideShowBlock) item).addBlock(createSlideBlock(currentImage));
                        currentImage = null;
                        // Returns early so the image is not also added to the block items.
                        return;
                    }
                }
                currentBlock.items.add(currentImage);
                currentImage = null;
            }
        };
        final ElementListener clkBlockEl = new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentClickableArea = parseClickableArea(attributes);
            }

            @Override
            public void end() {
                currentBlock.items.add(currentClickableArea);
                currentClickableArea = null;
            }
        };
        final ElementListener mediaBlockEl = new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentMedia = parseMedia(v, attributes);
            }

            @Override
            public void end() {
                currentBlock.items.add(currentMedia);
                // Media with a mediaid are indexed to their block, and a repeated id keeps the
                // last block.
                if (currentMedia.viewName != null) {
                    requiresEdition.put(currentMedia.viewName, currentBlock);
                }
                currentMedia = null;
            }
        };
        final ElementListener htmlBlockEl = new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentHtml = parseHtml(v, attributes);
            }

            @Override
            public void end() {
                currentBlock.items.add(currentHtml);
                currentHtml = null;
            }
        };
        final ElementListener popupBlockEl = new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentPopup = parsePopup(currentBlock, attributes);
            }

            @Override
            public void end() {
                // linkUrl ends up as the uri of the last image item present when the popup closes.
                // Images already moved into a slideshow are no longer items, so they are not
                // considered.
                currentBlock.popupInfo = currentPopup;
                for (AbstractBlockItem item : currentBlock.items) {
                    if (item instanceof ImageBlock) {
                        currentPopup.linkUrl = item.getUri().toString();
                    }
                }
                // Only blocks with a popup are registered, keyed by their id, which may be null.
                blocks.put(currentBlock.name, currentBlock);
                currentPopup = null;
            }
        };
        final ElementListener slideShow = new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentSlideShow = parseSlideShow(attributes);
            }

            @Override
            public void end() {
                // move every image of the block into the slideshow, one slide each
                final ArrayList<AbstractBlockItem> images = new ArrayList<>();
                // The images are gathered into a separate list first, so that items is not
                // modified while it is being iterated.
                for (AbstractBlockItem item : currentBlock.items) {
                    if (ImageBlock.class.isInstance(item)) {
                        images.add(item);
                    }
                }
                for (AbstractBlockItem image : images) {
                    // Every slide takes the pin offset of currentBlock, not that of its image.
                    currentSlideShow.addBlock(createSlideBlock(image));
                }
                currentBlock.items.removeAll(images);
                // The slideshow takes the images' place as one item at the end of the list.
                currentBlock.items.add(currentSlideShow);
                currentSlideShow = null;
            }
        };

        Element deck, tower, block, el;

        tower = start.getChild("tower");
        block = tower.getChild("block");
        el = tower.getChild("transition");

        block.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentBlock = parseBlock(v, attributes);
            }

            @Override
            public void end() {
                // A pending transition goes to the first following block that does not hang.
                if (parsingDual && currentBlock.startOffset == -1) {
                    currentBlock.extras = currentTransition;
                    // Clearing the flag ties each transition to a single block. currentTransition
                    // itself stays set until the next transition replaces it.
                    parsingDual = false;
                }
                // Tower blocks get no pinOffset, unlike deck blocks.
                v.addTowerBlock(currentBlock, layoutMode);
                currentBlock = null;
            }
        });

        // Tower and deck blocks share these child listeners and the static current* fields.
        block.getChild("img").setElementListener(imgBlockEl);
        block.getChild("clickable_area").setElementListener(clkBlockEl);
        block.getChild("media").setElementListener(mediaBlockEl);
        block.getChild("html").setElementListener(htmlBlockEl);
        block.getChild("popup").setElementListener(popupBlockEl);
        block.getChild("slideshow").setElementListener(slideShow);
        el.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentTransition = parseTransition(attributes);
                // A second transition that arrives before any non-hanging block has ended replaces
                // the pending one.
                parsingDual = true;
            }
        });

        deck = start.getChild("deck");
        block = deck.getChild("slide");
        block.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentSlide = parseSlide(attributes);
            }

            @Override
            public void end() {
                // Slides are handed to the Vertical with the same section mode as the tower
                // blocks.
                v.addSlide(currentSlide, layoutMode);
                currentSlide = null;
            }
        });

        block = block.getChild("block");
        block.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentBlock = parseBlock(v, attributes);
                // pinOffset is computed straight after parseBlock, from this block's own size,
                // margins and pin edges.
                currentBlock.pinOffset = computePinOffset();
            }

            @Override
            public void end() {
                // currentSlide is set here because the slide element encloses this block.
                currentSlide.addBlock(currentBlock);
                currentBlock = null;
            }
        });

        block.getChild("img").setElementListener(imgBlockEl);
        block.getChild("clickable_area").setElementListener(clkBlockEl);
        block.getChild("media").setElementListener(mediaBlockEl);
        block.getChild("html").setElementListener(htmlBlockEl);
        block.getChild("popup").setElementListener(popupBlockEl);
        block.getChild("slideshow").setElementListener(slideShow);

    }

}
