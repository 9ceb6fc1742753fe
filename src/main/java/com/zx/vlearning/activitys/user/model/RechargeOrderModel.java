/*
 * Three string fields, an amount, a number and a vip type, each with a plain setter and getter and
 * no checks, so the amount is text that callers must parse before doing arithmetic. The fields are
 * declared beside their accessors rather than at the top, which does not change how they behave.
 */
package com.zx.vlearning.activitys.user.model;

import com.cyberway.frame.models.BaseModel;

// 充值返回的订单详情实体
public class RechargeOrderModel extends BaseModel
{
    private String businessMoney;

    public void setBusinessMoney(String businessMoney)
    {
        this.businessMoney = businessMoney;
    }

    public String getBusinessMoney()
    {
        return businessMoney;
    }

    private String businessNum;

    public void setBusinessNum(String businessNum)
    {
        this.businessNum = businessNum;
    }

    public String getBusinessNum()
    {
        return businessNum;
    }

    private String vipType;

    public void setVipType(String vipType)
    {
        this.vipType = vipType;
    }

    public String getVipType()
    {
        return vipType;
    }


}
