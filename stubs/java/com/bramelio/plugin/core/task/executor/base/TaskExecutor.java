// Stand-in for the payment plugin's task interface com.bramelio.plugin.core.task.executor.base.TaskExecutor.
package com.bramelio.plugin.core.task.executor.base;

import com.bramelio.plugin.core.task.dto.TaskMessage;

public interface TaskExecutor {
    TaskMessage queryTrans(String... paramsSet);
}
