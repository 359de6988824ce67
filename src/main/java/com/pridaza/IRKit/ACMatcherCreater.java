package com.pridaza.IRKit;

import com.pridaza.remote_nat.ac.matcher.ACMatcher;

import java.net.MalformedURLException;

/**
 * <pre>
 * The creator to get the format for class named ACMatcher.
 * </pre>
 */
public class ACMatcherCreater implements ConstValue {
    /**
     * Returns null on any failure. The matcher is only returned once every format ID has been
     * fetched and added.
     */
    public static ACMatcher Create(boolean getNew, IWebAPIProgress userIf){
        //get the list of all AC format IDs
        String formatLists[] = BomWebAPIS.getAllACFormatIDs(getNew, userIf);
        if(formatLists == null)
            return null;
        //Is the command cauncel
        if(userIf != null && userIf.isCancelled())
        {
            Global.setError(102,null);
            return null;
        }
        ACMatcher matcher = new ACMatcher();
        FileFatchResult r;
        for(String f: formatLists){
            try {
                // No progress callback is passed per file. Progress is posted once per format
                // instead, with -1 as the value.
                r = IRXMLManage.fatchIRFormatFromServer(f, getNew,null);
            } catch (MalformedURLException e) {
                Global.setError(500, null);
                return null;
            }
            if(r.error != 0)
            {
                Global.setError(r.error, String.format("can't get %s", f));
                return null;
            }
            //Is the command cauncel
            if(userIf != null && userIf.isCancelled())
            {
                Global.setError(102, "User cancal");
                return null;
            }
            if(userIf != null)
                //notice public application that finish the process
                userIf.postProgress(-1);
            // One unreadable format fails the whole matcher and reports the path with error 7.
            if(!matcher.addFormatByPath(r.path)) {
                Global.setError(7, r.path);
                return null;
            }
        }
        return matcher;
    }
}
