/*
 * Repairs a cut-off HTML fragment by dropping a trailing unfinished tag and appending closing
 * tags, innermost first, for opened tags whose closer does not appear.
 */
package com.priviza.tourism.utils;

import java.util.ArrayList;
import java.util.List;

public class TextUtils {
    /**
     * 截断末尾不完整的标签，并为未闭合的标签补上结束标签
     */
    public static String mySubString(final String html)
    {
        // Pairs each '>' with the nearest '<' before it; another '<' or '>' is text. Example: "<p>a<b x=1>b<i"
        // drops the trailing "<i", keeps the tags "<p>" and "<b", and returns "<p>a<b x=1>b</b></p>".
        List<Integer> begin = new ArrayList<Integer>();
        List<Integer> end = new ArrayList<Integer>();

        // An empty string leaves both lists empty and is returned unchanged.
        for (int i = 0; i < html.length(); i++ )
        {
            char ch = html.charAt(i);
            if ( ch == '<')
            {
                // Keeps begin at most one entry ahead of end, because a second '<' before any '>'
                // replaces the unmatched one.
                if (begin.size() > end.size()) begin.remove(begin.size() - 1);
                begin.add(i);
            }
            if ( ch == '>' && begin.size() > end.size())
            {
                end.add(i);
            }
        }

        List<String> tag = new ArrayList<String>();

        int tagCount ;
        String sHtm = html;
        // An unmatched last '<' is the last entry in begin, so cutting at lastIndexOf('<') drops
        // it while earlier indices stay valid in sHtm.
        if (begin.size() > end.size()){
            tagCount = end.size();
            int index = html.lastIndexOf('<');
            sHtm = html.substring(0,index);
        } else {
            tagCount = begin.size();
        }
        for (int m = 0; m < tagCount; m++)
        {
            String tagText = sHtm.substring(begin.get(m),end.get(m)+1);
            // Any tag holding '/', whether closing, self-closing or with a slash in an attribute,
            // is not treated as opening anything.
            if (tagText.indexOf('/') < 0)
            {
                if (tagText.indexOf(" ") >= 0) tagText = tagText.substring(0,tagText.indexOf(" "));
                tag.add(tagText);
            }
        }

        // Walks the opened tags backwards so the closers nest, turning <p><b into </b></p>.
        for (int n = tag.size(); n > 0; n--)
        {
            String tagName = tag.get(n-1);
            if ( tagName.indexOf("<") < 0) tagName = '<' + tagName;
            if ( tagName.indexOf(">") < 0) tagName += '>';
            String strRes = tagName.substring(0,1) + "/" + tagName.substring(1);
            // Skips a closer already present anywhere in the text, comparing case exactly.
            if (sHtm.indexOf(strRes) < 0)
            {
                sHtm+= strRes;
            }
        }
        return sHtm;
    }
}
