/*
 * Share parameters for the system target: the base constructor is always given "system" as target,
 * and the package and app names are stored on top.
 */
package com.brivazo.mgshare.sharestrategy.shareparams;

public class SystemShareParams extends ShareParams{
    public String packageName;
    /**
     * This field hides the inherited appName, so the base copy holds "system" while this one holds
     * the argument.
     */
    public String appName;

    public SystemShareParams(String title, String content,
                             String linkUrl, String imgUrl,
                             String packageName, String appName) {
        super("system", title, content, linkUrl, imgUrl);
        this.packageName = packageName;
        this.appName = appName;
    }
}
