package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.Risk;

import java.util.List;

/**
 * Request PostLog: the risk events recorded since the last post.
 */
public class PostLog {
	public String time, sid, testAppFlag;
	public List<Risk> risks;

	public PostLog(String time, String sid, String testAppFlag, List<Risk> risks) {
		this.time = time;
		this.sid = sid;
		this.testAppFlag = testAppFlag;
		this.risks = risks;
	}
}
