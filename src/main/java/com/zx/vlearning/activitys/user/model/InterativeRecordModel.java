/*
 * Plain holder for one record with a text content and a creation date, both kept as unparsed
 * strings exactly as set.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;

public class InterativeRecordModel extends BaseModel
{
    private String content;
    private String createDate;

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getContent()
    {
        return content;
    }

    public void setCreateDate(String createDate)
    {
        this.createDate = createDate;
    }

    public String getCreateDate()
    {
        return createDate;
    }
}
