/*
 * Holds one parser's content-service data: the parser id and title copied at construction, a
 * service link, subtitles and a link list that starts empty and is returned by reference.
 */
package com.welvovio.nigmax.core.items.content;

import com.welvovio.nigmax.core.items.content.model.LinkItem;
import com.welvovio.nigmax.core.items.content.model.Subtitles;
import com.welvovio.nigmax.core.parser.ParserClass;

import java.util.ArrayList;

public class BaseContentServiceItem {
    public long parserId;
    public String parserTitle;
    protected boolean modify;
    private String contentServiceLink;
    private ArrayList<LinkItem> contentLinks;

    private Subtitles subtitles;

    public Subtitles getSubtitles(){
        return subtitles;
    }

    public void setSubtitles(Subtitles subtitles){
        this.subtitles = subtitles;
    }
    public String getContentServiceLink(){
        return contentServiceLink;
    }
    public ArrayList<LinkItem> getContentLinks(){
        return contentLinks;
    }

    public BaseContentServiceItem(ParserClass parser){
        this.parserId = parser.getParserId();
        this.parserTitle = parser.getTitle();
        this.contentLinks = new ArrayList<>();
        modify = false;
    }


    public void setContentServiceLink(String link){
        this.contentServiceLink = link;
        // The flag starts false in the constructor, and only this setter raises it.
        modify = true;
    }


    public ArrayList<LinkItem> getContentLinksFiltered(){
        // With zero or one link nothing is removed, so a lone "default" entry survives.
        if (contentLinks.size()<=1) return contentLinks;

        for (int i=0;i<contentLinks.size();i++){
            LinkItem item = contentLinks.get(i);
            if (item.getName().equals("default")){
                // This edits the stored list in place; stepping i back rechecks the element
                // shifted into slot i, so [default, default, hd] becomes [hd].
                contentLinks.remove(i--);
            }
        }
        return contentLinks;
    }




    public boolean isHasLinks(){
        return contentLinks.size()>0;
    }


}
