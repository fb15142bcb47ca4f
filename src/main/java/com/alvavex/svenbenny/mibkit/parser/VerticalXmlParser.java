package com.alvavex.svenbenny.mibkit.parser;

import android.net.Uri;
import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Pair;
import android.util.Xml;

import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.PopupInfo;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.Transition;
import com.alvavex.svenbenny.mibkit.model.Trigger;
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
     * Parse state shared by all listeners as static fields, so only one vertical can be parsed at
     * a time and calls must not overlap.
     */
    static Block currentBlock;
    static Slide currentSlide;
    static ImageBlock currentImage;
    static MediaBlock currentMedia;
    static ClickableAreaBlock currentClickableArea;
    static PopupInfo currentPopup;
    static HtmlBlock currentHtml;
    static SlideShowBlock currentSlideShow;
    static Transition currentTransition;
    /**
     * Not read or written by any code in this class.
     */
    static boolean parsingDual = false;
    static String baseDir, appVersion, referrer;
    static float scale;

    static final String assetsPath = File.separator + "assets" + File.separator;
    static final String verticalsPath = File.separator + "verticals" + File.separator;

    // Offset of the current block towards the edges it is pinned to: first horizontal, then vertical
    static Pair<Integer, Integer> computePinOffset() {
        // Stays 0 when the vertical pin is set to a value other than TOP, OUTER_TOP or BOTTOM.
        int offsetY = 0;
        int offsetX;
        // Without a horizontal pin the offset is the full block width; for example width 300 gives
        // offsetX 300.
        if (currentBlock.pinTo != null) {
            switch (currentBlock.pinTo) {
                case LEFT:
                case OUTER_LEFT:
                    // Example: width 300 and margin-left 20 give offsetX 280.
                    offsetX = currentBlock.width - currentBlock.marginLeft;
                    break;
                case RIGHT:
                    offsetX = currentBlock.width - currentBlock.marginRight;
                    break;
                // OUTER_RIGHT and any unknown pin value give no horizontal offset.
                case OUTER_RIGHT:
                default:
                    offsetX = 0;
                    break;
            }
        } else {
            offsetX = currentBlock.width;
        }
        if (currentBlock.verticalPinTo != null) {
            switch (currentBlock.verticalPinTo) {
                case TOP:
                case OUTER_TOP:
                    offsetY = currentBlock.height - currentBlock.marginTop;
                    break;
                case BOTTOM:
                    offsetY = currentBlock.height - currentBlock.marginBottom;
                    break;
                default:
                    break;
            }
        } else {
            // Without a vertical pin the offset is the full block height.
            offsetY = currentBlock.height;
        }
        return new Pair<>(offsetX, offsetY);
    }

    /**
     * Geometry is scaled like block sizes; missing or non-numeric values become 0.
     */
    static ClickableAreaBlock parseClickableArea(Attributes attrs) {
        final ClickableAreaBlock area = new ClickableAreaBlock();
        area.x = parseScaledInt(attrs.getValue("x"));
        area.y = parseScaledInt(attrs.getValue("y"));
        area.height = parseScaledInt(attrs.getValue("height"));
        area.width = parseScaledInt(attrs.getValue("width"));
        // Takes the referrer stored by the last parseVertical call.
        area.referrer = referrer;
        final String url = attrs.getValue("url");
        if (url != null) {
            area.setUri(Uri.parse(url));
        }
        area.allowExternalBrowser = parseFlag(attrs.getValue("allow-external-browser"));
        area.type = ClickableAreaBlock.parseType(attrs.getValue("type"));
        final Trigger trigger = ClickableAreaBlock.parseTrigger(attrs.getValue("trigger"));
        // A missing or unrecognised trigger falls back to Tap.
        area.trigger = trigger == null ? Trigger.Tap : trigger;
        area.id = attrs.getValue("id");
        return area;
    }

    static PopupInfo parsePopup(Block block, Attributes attrs) {
        final PopupInfo popup = new PopupInfo();
        popup.type = PopupInfo.parseType(attrs.getValue("type"));
        popup.transition = PopupInfo.parseTransition(attrs.getValue("transition"));
        popup.center = parseFlag(attrs.getValue("center"));
        popup.closeBox = parseFlag(attrs.getValue("close-box"));
        popup.initiallyVisible = parseFlag(attrs.getValue("initially-visible"));
        popup.radioGroup = attrs.getValue("radio-group");
        return popup;
    }

    static void parseVerticalAttributes(Vertical v, Attributes attrs) {
        v.verticalId = attrs.getValue("vertical-id");
        v.articleId = attrs.getValue("article-id");
        v.articlePart = attrs.getValue("article-part");
        // Boolean.valueOf is true only for the text "true" in any case, so values like "1" read as
        // false, unlike parseFlag.
        v.includeInIssuePreview = Boolean.valueOf(attrs.getValue("include-in-issue-preview"));
        final String orientation = attrs.getValue("orientation");
        // A missing orientation or "auto" maps to 0; an unrecognised value leaves the field
        // unchanged.
        if (orientation == null || orientation.equalsIgnoreCase("auto")) {
            v.orientation = 0;
        } else if (orientation.equalsIgnoreCase("landscape")) {
            v.orientation = 2;
        } else if (orientation.equalsIgnoreCase("portrait")) {
            v.orientation = 1;
        }
        v.sharing = Boolean.valueOf(attrs.getValue("sharing"));
        // A missing or malformed sharing URL leaves sharingUrl null rather than failing the parse.
        try {
            v.sharingUrl = new URL(attrs.getValue("sharing-url"));
        } catch (MalformedURLException e) {
            v.sharingUrl = null;
        }
        v.toc = Boolean.valueOf(attrs.getValue("toc"));
        v.setDevice(attrs.getValue("device"));
        // Tower-only is the default: it is false only when "tower-and-deck" is present and not
        // "0".
        v.towerOnly = !parseFlag(attrs.getValue("tower-and-deck"));
        v.towerFollowsDeck = parseFlag(attrs.getValue("tower-follows-deck"));
        v.backgroundColor = CommonUtils.parseColor(attrs.getValue("background-color-rgb"));
        final String knockbackColor = attrs.getValue("knockback-color-rgb");
        v.knockbackColor = CommonUtils.parseColor(knockbackColor);
        final String knockbackAlpha = attrs.getValue("knockback-alpha");
        // A non-numeric knockback-alpha throws NumberFormatException out of the SAX callback.
        v.knockbackAlpha = knockbackAlpha != null ? Float.parseFloat(knockbackAlpha) : 0.0f;
        // Knockback is enabled only when both colour and alpha are given.
        v.hasKnockback = knockbackAlpha != null && knockbackColor != null;
    }

    static ImageBlock parseImage(Vertical v, Attributes attrs) {
        final ImageBlock image = new ImageBlock();
        // Uri.parse needs a non-null string, so every img element must carry a src attribute.
        final Uri src = Uri.parse(attrs.getValue("src"));
        // relative sources point into the vertical's assets folder
        image.setUri(src.getScheme() == null ? Uri.parse("file://" + baseDir + assetsPath + src) : src);
        return image;
    }

    static SlideShowBlock parseSlideShow(Attributes attrs) {
        final SlideShowBlock slideShow = new SlideShowBlock();
        slideShow.showPageIndicator = parseFlag(attrs.getValue("show-page-indicator"));
        slideShow.userScrollable = parseFlag(attrs.getValue("user-scrollable"));
        slideShow.autoPlay = parseFlag(attrs.getValue("auto-play"));
        slideShow.autoPlayInterval = parseInt(attrs.getValue("auto-play-interval"));
        slideShow.transition = SlideShowBlock.parseTransition(attrs.getValue("transition"));
        slideShow.looping = parseFlag(attrs.getValue("looping"));
        return slideShow;
    }

    static MediaBlock parseMedia(Vertical v, Attributes attrs) {
        final Uri src = Uri.parse(attrs.getValue("src"));
        final String scheme = src.getScheme();
        // anything not streamed over http(s) is read from the assets folder
        final Uri uri = scheme == null || !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
                ? Uri.parse("file://" + baseDir + assetsPath + src) : src;
        final MediaBlock media = new MediaBlock();
        media.setUri(uri);
        media.mediaType = MediaBlock.parseMediaType(attrs.getValue("mediatype"));
        media.mediaId = attrs.getValue("mediaid");
        media.autoStart = parseInt(attrs.getValue("auto-start"));
        // An auto-start value of 2 is treated the same as 1.
        if (media.autoStart == 2) {
            media.autoStart = 1;
        }
        media.hideMediaAtEnd = parseFlag(attrs.getValue("hide-media-at-end"));
        media.repeatMediaAtEnd = parseFlag(attrs.getValue("repeat-media-at-end"));
        media.addToPlaylist = parseFlag(attrs.getValue("add-to-playlist"));
        media.restartOnToggle = parseFlag(attrs.getValue("restart-on-toggle"));
        media.x = parseScaledInt(attrs.getValue("x"));
        media.y = parseScaledInt(attrs.getValue("y"));
        media.width = parseScaledInt(attrs.getValue("width"));
        media.height = parseScaledInt(attrs.getValue("height"));
        return media;
    }

    static Transition parseTransition(Attributes attrs) {
        final Transition transition = new Transition();
        final String effect = attrs.getValue("effect");
        // -1 marks a missing or unrecognised effect, and likewise for the easing.
        int effectType = -1;
        if (effect != null) {
            if (effect.equalsIgnoreCase("push")) {
                effectType = 0;
            } else if (effect.equalsIgnoreCase("fade")) {
                effectType = 1;
            }
        }
        transition.effect = effectType;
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
        transition.easing = easingType;
        transition.toSlide = attrs.getValue("to-slide");
        return transition;
    }

    static HtmlBlock parseHtml(Vertical v, Attributes attrs) {
        final HtmlBlock html = new HtmlBlock();
        final String src = attrs.getValue("src");
        final Uri uri = Uri.parse(src);
        final String scheme = uri.getScheme();
        // Built from the raw src string, whereas image and media build the path from the parsed
        // Uri.
        html.setUri(scheme == null || !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")
                ? Uri.parse("file://" + baseDir + assetsPath + src) : uri);
        html.resizeOnRotate = parseFlag(attrs.getValue("resize-on-rotate"));
        html.scalesPageToFit = parseFlag(attrs.getValue("scales-page-to-fit"));
        html.transparent = parseInt(attrs.getValue("transparent"));
        return html;
    }

    static Slide parseSlide(Attributes attrs) {
        final Slide slide = new Slide();
        slide.slideId = attrs.getValue("slide-id");
        slide.height = parseScaledInt(attrs.getValue("height"));
        // Alpha is applied only when the colour is also present; an alpha alone is ignored.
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
        block.id = attrs.getValue("id");
        block.type = Block.parseType(attrs.getValue("type"));
        block.height = parseScaledInt(attrs.getValue("height"));
        block.width = parseScaledInt(attrs.getValue("width"));
        // Without the attribute, hang keeps the Block default.
        if (attrs.getValue("hang") != null) {
            block.hang = parseScaledInt(attrs.getValue("hang"));
        }
        final int marginLeft = parseScaledInt(attrs.getValue("margin-left"));
        final int marginTop = parseScaledInt(attrs.getValue("margin-top"));
        final int marginRight = parseScaledInt(attrs.getValue("margin-right"));
        final int marginBottom = parseScaledInt(attrs.getValue("margin-bottom"));
        block.marginLeft = marginLeft;
        block.marginTop = marginTop;
        block.marginRight = marginRight;
        block.marginBottom = marginBottom;
        block.snap = Block.parseSnap(attrs.getValue("snap"));
        block.pinTo = Block.parsePin(attrs.getValue("pin-to"));
        block.verticalPinTo = Block.parsePin(attrs.getValue("vpin-to"));
        block.pinningEdge = Block.parsePinningEdge(attrs.getValue("pinning-edge"));
        block.verticalPinningEdge = Block.parsePinningEdge(attrs.getValue("vpinning-edge"));
        block.backgroundColor = CommonUtils.parseColor(attrs.getValue("background-color-rgb"));
        // A non-numeric max-zoom throws NumberFormatException.
        block.maxZoom = attrs.getValue("max-zoom") != null ? Float.parseFloat(attrs.getValue("max-zoom")) : 1.0f;
        block.pagedContent = parseFlag(attrs.getValue("paged-content"));
        // content defaults to the block size without its margins
        final int innerWidth = block.width - (block.marginLeft + block.marginRight);
        block.contentWidth = attrs.getValue("content-width") != null
                ? parseScaledInt(attrs.getValue("content-width")) : innerWidth;
        final int innerHeight = block.height - (block.marginTop + block.marginBottom);
        block.contentHeight = attrs.getValue("content-height") != null
                ? parseScaledInt(attrs.getValue("content-height")) : innerHeight;
        block.initialX = parseScaledInt(attrs.getValue("initial-x"));
        block.initialY = parseScaledInt(attrs.getValue("initial-y"));
        int initialWidth = block.width - (block.marginLeft + block.marginRight);
        int initialHeight = block.height - (block.marginTop + block.marginBottom);
        // Explicit initial size is read only for zoomable blocks; a missing value then gives 0,
        // not the inner size.
        if (block.maxZoom > 1.0f) {
            initialWidth = parseScaledInt(attrs.getValue("initial-width"));
            initialHeight = parseScaledInt(attrs.getValue("initial-height"));
        }
        block.initialWidth = initialWidth;
        block.initialHeight = initialHeight;
        // This overwrites the background colour set earlier in the method.
        if (attrs.getValue("background-color-rgb") != null && attrs.getValue("background-alpha") != null) {
            block.backgroundColor = CommonUtils.parseColorWithAlpha(attrs.getValue("background-alpha"),
                    attrs.getValue("background-color-rgb"));
        } else {
            block.backgroundColor = CommonUtils.parseColor(attrs.getValue("background-color-rgb"));
        }
        return block;
    }

    static boolean parseFlag(String flag) {
        // Any present value other than "0" counts as true, including "false" or an empty string.
        return flag != null && !flag.equalsIgnoreCase("0");
    }

    /**
     * Missing or non-numeric values give 0; decimals like "12.5" also give 0.
     */
    static int parseInt(String value) {
        int x = 0;
        if (value != null) try {
            x = Integer.valueOf(value);
        } catch (NumberFormatException ignored) {
        }
        return x;
    }

    static int parseScaledInt(String value) {
        // Example: "100" at scale 1.5 gives 150; rounding happens after the integer parse.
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
        final ArrayList<Float> towerHeights = new ArrayList<>();
        final ArrayList<Float> deckHeights = new ArrayList<>();
        final VerticalLayout layout = new VerticalLayout();

        final RootElement root = new RootElement("vertical");
        final Vertical v = new Vertical();

        root.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                parseVerticalAttributes(v, attributes);
                layout.id = v.verticalId;
            }
        });

        // The file is read once here to detect dual layout and again below for the actual parse.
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
        // Assumes a '/' in the path; without one substring throws StringIndexOutOfBoundsException.
        final String parentDir = path.substring(0, path.lastIndexOf('/'));
        final StartElementListener mediaListener = new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // media flagged for the playlist is collected into the layout
                if (parseFlag(attributes.getValue("add-to-playlist"))) {
                    if (layout.playlist == null) {
                        layout.playlist = new ArrayList<>();
                    }
                    // Playlist paths use the raw src under this file's assets folder, whatever its
                    // scheme.
                    layout.playlist.add(new PlaylistItem(attributes.getValue("mediaid"),
                            "file://" + parentDir + assetsPath + attributes.getValue("src")));
                }
            }
        };

        Element block;

        block = start.getChild("tower").getChild("block");
        block.getChild("media").setStartElementListener(mediaListener);

        block.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Heights here are unscaled, so the layout height is in file units.
                towerHeights.add((float) parseInt(attributes.getValue("height")));
            }
        });

        // From here on the start variable points at the deck element, not the layout root.
        start = start.getChild("deck");
        block = start.getChild("slide");
        block.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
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


            // Example: tower blocks 400 and 600 against slides 500 and 300 give max(1000, 800) =
            // 1000.
            layout.height = Math.max(e, h);

        } catch (IOException ignored) {
            return null;
        } finally {
            CommonUtils.closeQuietly(is);
        }
        return layout;
    }

    // A dual layout file contains both a "vertical_v" and a "vertical_h" section
    private static boolean isDualLayout(String path) {
        BufferedInputStream is = null;
        final StringBuffer buf = new StringBuffer();
        final byte[] b = new byte[1024 * 8];
        int v_v = -1, v_h = -1;
        try {
            is = new BufferedInputStream(new FileInputStream(path));
            while (is.read(b) != -1) {
                // Each chunk is decoded in full, including bytes left over from the previous read,
                // so text may repeat, but that can only add matches for the searched names.
                buf.append(new String(b));
            }
            v_v = buf.indexOf("vertical_v");
            v_h = buf.indexOf("vertical_h");
        } catch (IOException e) {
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
        // Both names must occur past index 0 for the file to count as dual.
        return v_v > 0 && v_h > 0;
    }

    /**
     * Parses a vertical file. Sizes are multiplied by the scale size if scaling is requested.
     *
     * @return the vertical, or null if the file could not be read
     */
    public static Vertical parseVertical(String path, int layoutMode, boolean shouldScale, float scaleSize, String appVersion, String referrer) throws SAXException {
        // Clear state left over from an earlier parse before the listeners run.
        currentBlock = null;
        currentImage = null;
        currentClickableArea = null;
        currentMedia = null;
        currentHtml = null;
        currentPopup = null;
        currentSlide = null;
        currentSlideShow = null;
        currentTransition = null;
        // A scale of exactly 1 skips the rounding in parseScaledInt.
        scale = shouldScale ? scaleSize : 1.0f;
        VerticalXmlParser.appVersion = appVersion;
        baseDir = path.substring(0, path.lastIndexOf('/'));
        VerticalXmlParser.referrer = referrer;

        final Vertical v = new Vertical();

        FileInputStream is = null;
        try {
            is = new FileInputStream(path);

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
            v.layoutMode = layoutMode;

            if (v.spread) {
                Logger.log("VerticalParser", "Vertical is dual layout");
                start = root.getChild("vertical_v");
                alt_start = root.getChild("vertical_h");
            } else {
                start = root;
            }

            // Layout mode 1 marks the vertical section of a dual file, 2 the horizontal one, 0 a
            // single layout.
            bindListeners(v, start, blocks, requiresEdition, v.spread ? 1 : 0);

            // Both sections write into the same maps, so duplicate block or media ids in the
            // horizontal section replace the vertical ones.
            if (alt_start != null)
                bindListeners(v, alt_start, blocks, requiresEdition, 2);

            Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());

            v.blocks = blocks;
            v.extraBlocks = requiresEdition;


        } catch (IOException ignored) {
            return null;
        } finally {
            CommonUtils.closeQuietly(is);
        }
        return v;
    }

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
                // Children rely on currentBlock being set by the enclosing block start; the
                // listeners are bound only under block elements.
                currentBlock.addChild(currentImage);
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
                currentBlock.addChild(currentClickableArea);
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
                currentBlock.addChild(currentMedia);
                if (currentMedia.mediaId != null) {
                    // Keyed by media id; a later media with the same id replaces the earlier
                    // block.
                    requiresEdition.put(currentMedia.mediaId, currentBlock);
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
                currentBlock.addChild(currentHtml);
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
                currentBlock.popupInfo = currentPopup;
                // Only blocks that contain a popup go into the id map, and a null id becomes a
                // null key.
                blocks.put(currentBlock.id, currentBlock);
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
                currentBlock.addChild(currentSlideShow);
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
                v.addTowerBlock(currentBlock, layoutMode);
                currentBlock = null;
            }
        });

        block.getChild("img").setElementListener(imgBlockEl);
        block.getChild("clickable_area").setElementListener(clkBlockEl);
        block.getChild("media").setElementListener(mediaBlockEl);
        block.getChild("html").setElementListener(htmlBlockEl);
        block.getChild("popup").setElementListener(popupBlockEl);
        block.getChild("slideshow").setElementListener(slideShow);
        el.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // The parsed transition is kept only in the shared static field and is not
                // attached to any block.
                currentTransition = parseTransition(attributes);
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
                v.addSlide(currentSlide, layoutMode);
                currentSlide = null;
            }
        });

        block = block.getChild("block");
        block.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                currentBlock = parseBlock(v, attributes);
                // Only deck blocks get a pin offset; tower blocks do not.
                currentBlock.pinOffset = computePinOffset();
            }

            @Override
            public void end() {
                // Deck blocks depend on the enclosing slide start having set currentSlide.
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
