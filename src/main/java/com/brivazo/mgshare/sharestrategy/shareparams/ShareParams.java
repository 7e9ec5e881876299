/*
 * Holds the title, text, link, image and target of one share request; the constructor copies its
 * arguments as given.
 */
package com.brivazo.mgshare.sharestrategy.shareparams;

public class ShareParams {
    public String title;
    public String content;
    public String linkUrl;
    public String imgUrl;
    public String target;
    public String appName;

    public ShareParams(String target,
                       String title,
                       String content,
                       String linkUrl,
                       String imgUrl){
        this.target = target;
        this.title = title;
        this.content = content;
        this.linkUrl = linkUrl;
        this.imgUrl = imgUrl;
        // appName starts out equal to target, so a SystemShareParams instance gets "system" here.
        this.appName = target;
    }
}
