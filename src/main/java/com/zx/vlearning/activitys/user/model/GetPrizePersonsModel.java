/*
 * Plain holder for one prize winner, filled in by GetPrizeListModel.setPersons: a user id, a full
 * name and an alias, each stored and returned as the string given, with no checks.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;

public class GetPrizePersonsModel extends BaseModel
{
    private String userId;
    private String fullName;
    private String alias;

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setFullName(String fullName)
    {
        this.fullName = fullName;
    }

    public String getFullName()
    {
        return fullName;
    }
}
