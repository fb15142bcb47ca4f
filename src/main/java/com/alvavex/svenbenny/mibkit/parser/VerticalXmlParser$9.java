package com.alvavex.svenbenny.mibkit.parser;

import android.net.Uri;
import android.sax.StartElementListener;

import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;

final class VerticalXmlParser$9 implements StartElementListener
{
	
    final VerticalLayout holder;
    final String basePath;
    
    VerticalXmlParser$9(final VerticalLayout holder, final String basePath) {
        this.holder = holder;
        this.basePath = basePath;
    }
    
    public void start(final Attributes attributes) {
        // Elements without the flag add nothing, and if none has it, the playlist stays null.
        if (!VerticalXmlParser.parseFlag(attributes.getValue("add-to-playlist"))) {
            return;
        }
        if (this.holder.playlist == null) {
            this.holder.playlist = new ArrayList();
        }
        Uri parse = Uri.parse(attributes.getValue("src"));
        final String scheme = parse.getScheme();
        // anything that is not a web address is resolved against the local assets
        if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) {
            parse = Uri.parse("file://" + this.basePath + VerticalXmlParser.assetsPath + parse);
        }
        PlaylistItem e = new PlaylistItem();
        e.uri = parse;
        e.repeatAtEnd = VerticalXmlParser.parseFlag(attributes.getValue("repeat-media-at-end")) ;
        this.holder.playlist.add(e);
        
    }
}
