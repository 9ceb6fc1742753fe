// Replaces the missing com.cyberway.frame library: callbacks of DownLoadManage, on the main thread.
package com.cyberway.frame.downLoad;

import com.cyberway.frame.models.DownLoadModel;

public interface DownLoadListenser {

	void beginDownLoad(DownLoadModel downLoadModel);

	void upDateDownLoad(DownLoadModel downLoadModel);

	void pauseDownLoad(DownLoadModel downLoadModel);

	void endDownLoad(DownLoadModel downLoadModel);

	void errDownLoad(DownLoadModel downLoadModel);
}
