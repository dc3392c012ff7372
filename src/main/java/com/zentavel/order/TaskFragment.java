/*
 * Base for step fragments that receive the shared TaskInfo through setTaskInfo.
 */
package com.zentavel.order;

import com.zentavel.framework.BaseFragment;
import com.zentavel.model.TaskInfo;

public abstract class TaskFragment extends BaseFragment {

	public TaskFragment() {
	}

	public abstract void setTaskInfo(TaskInfo info);
}
