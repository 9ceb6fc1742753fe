package com.zx.vlearning.activitys.alumnibook.model;

import com.cyberway.frame.models.BaseModel;

/**
 * 学习圈下的组织、讨论组和自定义标签列表（接口返回的原始数据由调用方自行解析）
 */
public class AlumniBookCircleListModel extends BaseModel {
}
