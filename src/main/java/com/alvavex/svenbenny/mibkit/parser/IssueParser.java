/*
 * Builds an MIBIssue from the issue.xml file in an issue folder using android.sax. Listeners are
 * registered for each element path, and the file is then streamed once as UTF-8, so each listener
 * writes its field as its element is read. For each vertical entry, the vertical's own
 * vertical.xml is parsed for the current orientation; an entry whose layout fails to parse is
 * skipped. A missing or unreadable issue.xml makes parse return null, while malformed XML throws
 * SAXException to the caller.
 */
package com.alvavex.svenbenny.mibkit.parser;

import android.content.res.Resources;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Xml;

import com.alvavex.svenbenny.mibkit.DimenResources;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.NavigationMode;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the metadata file (issue.xml) of an issue and returns the issue object.
 */
public final class IssueParser {
	
	// Static helpers
	static boolean parseFlag(String s) {
		// Only null and "0" give false; any other text, such as "1" or "yes", gives true.
		return s != null && !s.equalsIgnoreCase("0");
	}
	/**
	 * Example: "640" gives 640, while null or "abc" gives the fallback; a NumberFormatException is
	 * swallowed.
	 */
	static int parseIntOr(String s, int or) {
		int back = or;
		try {
			if (s != null)
				back = Integer.valueOf(s);
		} catch (NumberFormatException ex) {};
		return back;
	}
	
	// End static helpers
	
	public static MIBIssue parse(final String issuePath, final Resources resources) throws SAXException {
		InputStream in = null;
		final MIBIssue issue = new MIBIssue(issuePath);
		// The listeners append to the issue's own lists through these aliases, and each vertical's
		// folder sits under verticalsPath with the same name as its link attribute.
		final String verticalsPath = issuePath + File.separator + "verticals";
		final ArrayList<VerticalListElement> verticals = issue.verticals;
		final ArrayList<Float> verticalWeights = issue.verticalWeights;
		
		RootElement root = new RootElement("issue");
		
		// Parse the attributes of the issue node.
		root.setStartElementListener(new StartElementListener() {
			// Runs once when the root element opens, before any child listener, so these fields
			// are set first. A missing or unknown navigation-type falls back to Default, and the
			// flags added depend on whether the mode is Default. compact-verticals sets
			// landscapeOnly, and bookmark-disabled is inverted into visible.
			@Override
			public void start(Attributes attributes) {
				issue.version = attributes.getValue("mib-version");
				issue.orientation = attributes.getValue("orientation");
				issue.longPressOnly = parseFlag(attributes.getValue("long-press-only"));
				
				NavigationMode nnm = MIBIssue.parseNavigationMode(attributes.getValue("navigation-type"));
				if (nnm == null)
					nnm = NavigationMode.Default;
				issue.navigationMode = nnm;
				
				issue.locked = parseFlag(attributes.getValue("disable-jump-link-animations"));
				
				if (nnm != NavigationMode.Default)
					issue.addFlags(0);
				else
					issue.addFlags(7);
				
				issue.landscapeOnly = parseFlag(attributes.getValue("compact-verticals"));
				
				issue.visible = !parseFlag(attributes.getValue("bookmark-disabled"));
			}
		});

		// Each text child stores its body when the element closes; publication-date and mib-size
		// are only logged and leave the issue unchanged.
		Element brandChild = root.getChild("brand");
		brandChild.setEndTextElementListener(new EndTextElementListener() {
		   	
            public void end(String body) {
            	issue.mBrand = body;
            }
        });
		
		Element idChild = root.getChild("issue-guid");
		idChild.setEndTextElementListener(new EndTextElementListener() {
		   	
            public void end(String body) {
            	issue.issueGuid = body;
            }
        });
		
		Element dateChild = root.getChild("publication-date");
		dateChild.setEndTextElementListener(new EndTextElementListener() {
		   	
            public void end(String body) {
                Logger.info("IssueParser", "publication-date = " + body);
            }
        });

		Element descChild = root.getChild("description");
		descChild.setEndTextElementListener(new EndTextElementListener() {
		   	
            public void end(String body) {
            	issue.description = body;
            }
        });
		
		Element descShortChild = root.getChild("short-description");
		descShortChild.setEndTextElementListener(new EndTextElementListener() {
		   	
            public void end(String body) {
            	issue.issueShortDescription = body;
            }
        });
		
		Element deviceChild = root.getChild("device");
		deviceChild.setEndTextElementListener(new EndTextElementListener() {
			
			public void end(String body) {
				issue.device = body;
				resources.getDisplayMetrics();
				
				if (issue.device != null && issue.device.length() > 0) {
					Logger.debug("Issue", "device: " + issue.device);
					
					// The second "_"-separated part holds the size as "<height>x<width>".
					TextUtils.StringSplitter stringSplitter = new TextUtils.SimpleStringSplitter('_');
					stringSplitter.setString(issue.device);
					int i = 0;
					
					
	                // Only the second part is read. Example: "tab_1024x768" gives height 1024 and
	                // width 768. A one-part value leaves the size unchanged. A second part without
	                // "x", or with non-numbers, throws out of the listener.
	                for (String s : stringSplitter) {
	                	switch(i) {
	                	case 1:
	                		String[] size = s.split("x");
	                		issue.issueHeight = Integer.valueOf(size[0]);
	                		issue.issueWidth = Integer.valueOf(size[1]);
	                		break;
	                	}
	                	++i;
	                }
				}
				else {
					// An empty or absent device body falls back to 1024 high by 768 wide.
					issue.issueHeight = 1024;
					issue.issueWidth = 768;
				}
			}
		});
		
		
		Element mibsizeChild = root.getChild("mib-size");
		mibsizeChild.setEndTextElementListener(new EndTextElementListener() {
		   	
            public void end(String body) {
                Logger.info("IssueParser", "mib-size = " + body);
            }
        });
		
		// Parse toc node
		Element tocChild = root.getChild("toc");	
		tocChild.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				// A missing or non-numeric attribute stores -1.
				int tocWidth = parseIntOr(attributes.getValue("tocViewWidth"), -1);
				int tocHeight = parseIntOr(attributes.getValue("tocViewHeight"), -1);
				issue.tocWidth = tocWidth;
				issue.tocHeight = tocHeight;
			}
		});
		
		Element tocVertChild = tocChild.getChild("vertical");	
		tocVertChild.setStartElementListener(new StartElementListener() {
			
			// Each toc vertical overwrites lastVertical, so the last entry whose vertical.xml
			// parses wins; a failed parse keeps the previous value.
			@Override
			public void start(Attributes attributes) {
				VerticalLayout l;
				try {
					String verticalXmlFile = verticalsPath + File.separator
							+ attributes.getValue("link") + File.separator
							+ "vertical.xml";
					l = VerticalXmlParser.parseLayout(verticalXmlFile, resources.getConfiguration().orientation);
				} catch (SAXException e) {
					l = null;
					e.printStackTrace();
				}
				// A failed parse leaves l null, and lastVertical is then left unset.
				if (l != null)
					issue.lastVertical = new VerticalListElement(
                        attributes.getValue("link"), attributes.getValue("name"), l.id);
			}
		});
		
		// Parse the vertical of the overlay node
		Element tocOverlayVertChild = root.getChild("overlay").getChild("vertical");	
		tocOverlayVertChild.setStartElementListener(new StartElementListener() {
			
			// Same as the toc case, but it fills firstVertical, the vertical that the pager and
			// the scrubber overlay read.
			@Override
			public void start(Attributes attributes) {
				VerticalLayout l;
				try {
					String verticalXmlFile = verticalsPath + File.separator
							+ attributes.getValue("link") + File.separator
							+ "vertical.xml";
					l = VerticalXmlParser.parseLayout(verticalXmlFile, resources.getConfiguration().orientation);
				} catch (SAXException e) {
					l = null;
					e.printStackTrace();
				}
				if (l != null)
					issue.firstVertical = new VerticalListElement(
						attributes.getValue("link"), attributes.getValue("name"), l.id);
			}
		});
		
		// Parse all the verticals leaf nodes.
		Element verticalsChild = root.getChild("verticals").getChild("vertical");	
		verticalsChild.setStartElementListener(new StartElementListener() {
			
			// Each vertical that parses adds one weight (its layout height) and one list element
			// together, so verticals and verticalWeights stay index-aligned. Its playlist items
			// are appended in document order. A vertical whose layout fails to parse is left out
			// of both lists entirely.
			@Override
			public void start(Attributes attributes) {
				VerticalLayout l;
				try {
					String verticalXmlFile = verticalsPath + File.separator
							+ attributes.getValue("link") + File.separator
							+ "vertical.xml";
					l = VerticalXmlParser.parseLayout(verticalXmlFile, resources.getConfiguration().orientation);
				} catch (SAXException e) {
					l = null;
					e.printStackTrace();
				}
				if (l != null) {
					verticalWeights.add(l.height);
					if (l.playlist != null) {
						
						for (PlaylistItem item : l.playlist) {
							issue.playlist.add(item);
						}
					}
					VerticalListElement element = new VerticalListElement(
	                        attributes.getValue("link"), attributes.getValue("name"),
	                        l.id);
	                verticals.add(element);
				}
			}
		});

		// An IOException, for example a missing issue.xml, returns null. A SAXException from
		// Xml.parse propagates. In both cases the finally block closes the stream first.
		try {
			in = new FileInputStream(issuePath + File.separator + "issue.xml");
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Ignored.
				}
			}
		}
		// Set only after a successful parse; getDimension returns the hotZoneMargin dimension in
		// pixels for the current display.
		issue.zoomLevel = resources.getDimension(DimenResources.hotZoneMargin);
		return issue;
	}

}
