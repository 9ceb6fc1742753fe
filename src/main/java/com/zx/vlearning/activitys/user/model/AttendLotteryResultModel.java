/*
 * Holds a lottery result as a list of GetPrizeListModel entries, built by setPrizes from a JSON
 * array string in the same way AttendActivityModel builds its prize list. getPrizesModel returns
 * null until setPrizes has run.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

// 抽奖结果实体
public class AttendLotteryResultModel extends BaseModel
{
    private ArrayList<GetPrizeListModel> prizesModel;

    public ArrayList<GetPrizeListModel> getPrizesModel()
    {
        return prizesModel;
    }

    public void setPrizes(String prizes)
    {
        prizesModel = new ArrayList<GetPrizeListModel>();
        if(!StringUtil.isEmpty(prizes))
        {
            try
            {
                JSONArray array = new JSONArray(prizes);
                for(int i=0;i<array.length();i++)
                {
                    GetPrizeListModel model = new GetPrizeListModel();
                    model.setDatas(array.getJSONObject(i));
                    prizesModel.add(model);
                }
            } catch (JSONException e)
            {
                // A malformed array or a non-object element only prints a stack trace, and entries
                // parsed before the failure stay in the list.
                e.printStackTrace();
            }
        }
    }
}
