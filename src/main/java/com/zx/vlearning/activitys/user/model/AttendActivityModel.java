/*
 * Holds one activity's details as plain string fields, plus a list of prize entries. Every scalar
 * field is stored and returned exactly as set, with no parsing or checks, so values such as the
 * fee, the free flag, dates and counts stay text that callers must interpret. The only logic is in
 * setPrizeList, which turns a JSON array string into PrizeListModel objects. getPrizeList returns
 * null until that setter has run, because the field has no initial value.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

// 参加活动实体模型
public class AttendActivityModel extends BaseModel
{
    /**
     * Log tag, used only when the prize JSON fails to parse in setPrizeList.
     */
    private static final String TAG = "AttendActivityModel";
    private String coe;
    private String name;
    private String introduction;
    private String id;
    private String content;
    private String objective;
    private String picPath;
    private String published;
    private String publisher;
    private String publisheTime;
    private String studyStyle;
    private String studyCircle;
    private String point;
    private String exam;
    private String memo;
    private String teacher;
    private String address;
    private String organazation;
    private String free;
    private String fee;
    private String mustSign;
    private String signTimes;
    private String state;
    private String listSignCount;
    private String teacherTitle;
    private String startDate;
    private String endDate;
    private String courseType;
    /**
     * Assigned only inside setPrizeList, and no setter accepts a list directly, so the field is
     * either null or a list that setPrizeList created.
     */
    private ArrayList<PrizeListModel> prizeList;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setCourseType(String courseType)
    {
        this.courseType = courseType;
    }

    public String getCourseType()
    {
        return courseType;
    }

    public void setCoe(String coe)
    {
        this.coe = coe;
    }

    public String getCoe()
    {
        return coe;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setIntroduction(String introduction)
    {
        this.introduction = introduction;
    }

    public String getIntroduction()
    {
        return introduction;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getContent()
    {
        return content;
    }

    public void setObjective(String objective)
    {
        this.objective = objective;
    }

    public String getObjective()
    {
        return objective;
    }

    public void setPicPath(String picPath)
    {
        this.picPath = picPath;
    }

    public String getPicPath()
    {
        return picPath;
    }

    public void setPublished(String published)
    {
        this.published = published;
    }

    public String getPublished()
    {
        return published;
    }

    public void setPublisher(String publisher)
    {
        this.publisher = publisher;
    }

    public String getPublisher()
    {
        return publisher;
    }

    public void setPublisheTime(String publisheTime)
    {
        this.publisheTime = publisheTime;
    }

    public String getPublisheTime()
    {
        return publisheTime;
    }

    public void setStudyStyle(String studyStyle)
    {
        this.studyStyle = studyStyle;
    }

    public String getStudyStyle()
    {
        return studyStyle;
    }

    public void setStudyCircle(String studyCircle)
    {
        this.studyCircle = studyCircle;
    }

    public String getStudyCircle()
    {
        return studyCircle;
    }

    public void setPoint(String point)
    {
        this.point = point;
    }

    public String getPoint()
    {
        return point;
    }

    public void setExam(String exam)
    {
        this.exam = exam;
    }

    public String getExam()
    {
        return exam;
    }

    public void setMemo(String memo)
    {
        this.memo = memo;
    }

    public String getMemo()
    {
        return memo;
    }

    public void setTeacher(String teacher)
    {
        this.teacher = teacher;
    }

    public String getTeacher()
    {
        return teacher;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getAddress()
    {
        return address;
    }

    public void setOrganazation(String organazation)
    {
        this.organazation = organazation;
    }

    public String getOrganazation()
    {
        return organazation;
    }

    public void setFree(String free)
    {
        this.free = free;
    }

    public String getFree()
    {
        return free;
    }

    public void setFee(String fee)
    {
        this.fee = fee;
    }

    public String getFee()
    {
        return fee;
    }

    public void setMustSign(String mustSign)
    {
        this.mustSign = mustSign;
    }

    public String getMustSign()
    {
        return mustSign;
    }

    public void setSignTimes(String signTimes)
    {
        this.signTimes = signTimes;
    }

    public String getSignTimes()
    {
        return signTimes;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getState()
    {
        return state;
    }

    public void setListSignCount(String listSignCount)
    {
        this.listSignCount = listSignCount;
    }

    public String getListSignCount()
    {
        return listSignCount;
    }

    public void setTeacherTitle(String teacherTitle)
    {
        this.teacherTitle = teacherTitle;
    }

    public String getTeacherTitle()
    {
        return teacherTitle;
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

    /**
     * Returns the live list rather than a copy, so changes the caller makes show up in this model.
     * Returns null if setPrizeList was never called.
     */
    public ArrayList<PrizeListModel> getPrizeList()
    {
        return prizeList;
    }

    /**
     * Takes raw JSON text rather than a list. It replaces any previous list with a fresh one,
     * parses the text as an array and wraps each element object in its own PrizeListModel via
     * setDatas, in array order. For example, an array of two objects yields a list of two models.
     */
    public void setPrizeList(String datas)
    {
        // The new list is created before the empty check, so empty input leaves an empty list
        // rather than null or the old entries.
        prizeList = new ArrayList<PrizeListModel>();
        if(!StringUtil.isEmpty(datas))
        {
            try
            {
                // Throws JSONException if the text is not a JSON array, in which case nothing is
                // added.
                JSONArray array = new JSONArray(datas);
                for(int i=0;i<array.length();i++)
                {
                    PrizeListModel model = new PrizeListModel();
                    // getJSONObject throws if an element is not an object. For example, with
                    // [{...}, 5] the first model is already added when index 1 fails, so the list
                    // keeps one entry.
                    model.setDatas(array.getJSONObject(i));
                    prizeList.add(model);
                }
            }
            catch(JSONException ex)
            {
                // The error is only logged. The method then returns normally with whatever was
                // added before the failure, and callers get no sign that parsing stopped early.
                LogUtil.e(TAG,ex.getMessage());
            }
        }
    }
}
