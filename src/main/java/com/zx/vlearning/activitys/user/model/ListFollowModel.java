/*
 * Holds one entry of a follow or fan list: the user's identity, name, alias, photo, title and
 * introduction, plus flags such as whether the user is followed and their vip status. Every field
 * is a plain String stored and returned unchanged. Flag values like followed and vip must
 * therefore be compared as text by callers, and any field never set reads as null.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;

// 关注和粉丝列表实体
public class ListFollowModel extends BaseModel
{
    /**
     * Kept apart from userId. Nothing in the class ties the two together, so setting one leaves
     * the other unchanged.
     */
    private String id;
    private String userName;
    private String userId;
    private String userAlias;
    private String userPhoto;
    private String userTitle;
    /**
     * Held as text, and no true/false conversion happens here.
     */
    private String followed;
    private String vip;
    private String intro;
    private String userBusinessType;

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserName()
    {
        return userName;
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

    public void setUserPhoto(String userPhoto)
    {
        this.userPhoto = userPhoto;
    }

    public String getUserPhoto()
    {
        return userPhoto;
    }

    public void setUserTitle(String userTitle)
    {
        this.userTitle = userTitle;
    }

    public String getUserTitle()
    {
        return userTitle;
    }

    public void setFollowed(String followed)
    {
        this.followed = followed;
    }

    public String getFollowed()
    {
        return followed;
    }

    public void setVip(String vip)
    {
        this.vip = vip;
    }

    public String getVip()
    {
        return vip;
    }

    public void setIntro(String intro)
    {
        this.intro = intro;
    }

    public String getIntro()
    {
        return intro;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public String getUserBusinessType()
    {
        return userBusinessType;
    }

    public void setUserBusinessType(String userBusinessType)
    {
        this.userBusinessType = userBusinessType;
    }
}
