/*
 * Adds display data to GoldTasknd's counters and award pool: a text, a name, and the parsed
 * SStatus, Bubble and Extension objects, which RedEnvelopesTask reads when it decides whether to
 * show.
 */
package com.torbedor.iReader.task.gold2.bean;

public class GoldReadEndBubbleTask extends GoldTasknd
{

    public String content;

    public String showName;

    public SStatus sstatus;

    public Bubble bubble;

    public Extension extension;

    public Bubble getBubble()
    {
        return bubble;
    }

    public String getContent()
    {
        return content;
    }

    public Extension getExtension()
    {
        return extension;
    }

    public SStatus getSStatus()
    {
        return sstatus;
    }

    public String getShowName()
    {
        return showName;
    }

    public void setBubble(Bubble bubble)
    {
        this.bubble = bubble;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setExtension(Extension extension)
    {
        this.extension = extension;
    }

    public void setShowName(String showName)
    {
        this.showName = showName;
    }

    /**
     * Writes sstatus, not the inherited int status field of GoldTasknd.
     */
    public void setStatus(SStatus status)
    {
        this.sstatus = status;
    }

}
