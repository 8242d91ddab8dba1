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

        for (int i = 0; i < html.length(); i++ )
        {
            char r = html.charAt(i);
            if ( r == '<')
            {
                if (begin.size() > end.size()) begin.remove(begin.size() - 1);
                begin.add(i);
            }
            if ( r == '>' && begin.size() > end.size())
            {
                end.add(i);
            }
        }

        List<String> tag = new ArrayList<String>();

        int l ;
        String sHtm = html;
        if (begin.size() > end.size()){
            l = end.size();
            int index = html.lastIndexOf('<');
            sHtm = html.substring(0,index);
        } else {
            l = begin.size();
        }
        for (int m = 0; m < l; m++)
        {
            String ss = sHtm.substring(begin.get(m),end.get(m)+1);
            // Any tag containing '/' is skipped, whether it is a closing or a self-closing tag.
            if (ss.indexOf('/') < 0)
            {
                if (ss.indexOf(" ") >= 0) ss = ss.substring(0,ss.indexOf(" "));
                tag.add(ss);
            }
        }

        for (int n = tag.size(); n > 0; n--)
        {
            String mystr = tag.get(n-1);
            if ( mystr.indexOf("<") < 0) mystr = '<' + mystr;
            if ( mystr.indexOf(">") < 0) mystr += '>';
            String strRes = mystr.substring(0,1) + "/" + mystr.substring(1);
            // A matching closing tag found anywhere counts, so a second open tag with the same
            // name gets no closing tag.
            if (sHtm.indexOf(strRes) < 0)
            {
                sHtm+= strRes;
            }
        }
        return sHtm;
    }
}
