/*
 * Holds one sign-in entry: the user's id, alias, full name, avatar and vip status, a start and end
 * date, and the id and type of the entity signed in to. All fields are Strings stored and returned
 * unchanged. Dates are not parsed, so ordering or comparing them is up to callers.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;

// 签到列表模型
public class SignInRecordModel extends BaseModel
{
    /**
     * Spelled with a capital I, unlike the other fields. getId and setId are the only access to
     * it.
     */
    private String Id;
    private String userId;
    private String userAlias;
    private String userFullName;
    private String startDate;
    private String endDate;
    private String userAvatar;
    private String vip;
    /**
     * entityId and entityType are kept as two separate strings, and nothing here checks that they
     * are set together.
     */
    private String entityId;
    private String entityType;

    public void setId(String id)
    {
        this.Id = id;
    }

    public String getId()
    {
        return Id;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserAlias(String userAlias)
    {
        this.userAlias = userAlias;
    }

    public String getUserAlias()
    {
        return userAlias;
    }

    public void setUserFullName(String userFullName)
    {
        this.userFullName = userFullName;
    }

    public String getUserFullName()
    {
        return userFullName;
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public void setEndDate(String endDate)
    {
        this.endDate = endDate;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public void setUserAvatar(String userAvatar)
    {
        this.userAvatar = userAvatar;
    }

    public String getUserAvatar()
    {
        return userAvatar;
    }

    public void setVip(String vip)
    {
        this.vip = vip;
    }

    public String getVip()
    {
        return vip;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public String getEntityId()
    {
        return entityId;
    }

    public void setEntityType(String entityType)
    {
        this.entityType = entityType;
    }

    public String getEntityType()
    {
        return entityType;
    }
}
