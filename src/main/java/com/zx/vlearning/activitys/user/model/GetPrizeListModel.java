/*
 * Describes one prize in a lottery result: its name and id as strings, and the list of winners.
 * setPersons fills that list from a JSON array string, one GetPrizePersonsModel per element
 * object, and the list stays null until setPersons is called.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetPrizeListModel extends BaseModel
{
    private String prizeName;
    private String prizeId;
    private ArrayList<GetPrizePersonsModel> prizePersonsModel;

    public void setPrizeName(String prizeName)
    {
        this.prizeName = prizeName;
    }

    public String getPrizeName()
    {
        return prizeName;
    }

    public void setPrizeId(String prizeId)
    {
        this.prizeId = prizeId;
    }

    public String getPrizeId()
    {
        return prizeId;
    }

    public ArrayList<GetPrizePersonsModel> getPrizePersonsModel()
    {
        return prizePersonsModel;
    }

    /**
     * Each call discards the earlier list, and empty input gives an empty list. On a JSONException
     * the stack trace is printed, and any winners parsed before the bad element are kept.
     */
    public void setPersons(String datas)
    {
        prizePersonsModel = new ArrayList<GetPrizePersonsModel>();
        if(!StringUtil.isEmpty(datas))
        {
            try
            {
                JSONArray array = new JSONArray(datas);
                for(int i=0;i<array.length();i++)
                {
                    GetPrizePersonsModel model = new GetPrizePersonsModel();
                    model.setDatas(array.getJSONObject(i));
                    prizePersonsModel.add(model);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
