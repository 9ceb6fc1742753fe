/*
 * Holds one private chat message as shown in a list: its text content, creation date, message
 * type, media file and circle name, and the sender's id, name, alias, photo and vip status. All
 * eleven fields are Strings with plain accessors and no checks. Nothing links msgType to whether
 * mediaFile or content is filled in, so that is left to the code reading the model.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;

public class PrivateChatListModel extends BaseModel
{
    private String circleName;
    private String content;
    private String createdDate;
    private String id;
    private String mediaFile;
    /**
     * Kept as raw text, and the class does not limit it to any set of values.
     */
    private String msgType;
    private String userAlias;
    private String userId;
    private String userName;
    private String userPhoto;
    private String vip;

    /**
     * The no-argument constructor does nothing, so every field starts as null until its setter is
     * called.
     */
    public PrivateChatListModel()
    {

    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getContent()
    {
        return content;
    }

    public void setCreatedDate(String createdDate)
    {
        this.createdDate = createdDate;
    }

    public String getCreatedDate()
    {
        return createdDate;
    }

    public void setMsgType(String msgType)
    {
        this.msgType = msgType;
    }

    public String getMsgType()
    {
        return msgType;
    }

    public void setMediaFile(String mediaFile)
    {
        this.mediaFile = mediaFile;
    }

    public String getMediaFile()
    {
        return mediaFile;
    }

    public void setCircleName(String circleName)
    {
        this.circleName = circleName;
    }

    public String getCircleName()
    {
        return circleName;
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

    public void setUserName(String userName)
    {
        this.userName =  userName;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setVip(String vip)
    {
        this.vip = vip;
    }

    public String getVip()
    {
        return vip;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }
}
