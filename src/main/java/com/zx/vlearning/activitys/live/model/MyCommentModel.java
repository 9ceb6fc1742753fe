/*
 * Subclass of `BaseModel` with no fields or methods of its own.
 */
package com.zx.vlearning.activitys.live.model;

import com.cyberway.frame.models.BaseModel;

public class MyCommentModel extends BaseModel{
}
