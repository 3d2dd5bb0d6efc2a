// Stand-in for the payment plugin's task listener com.bramelio.plugin.core.task.TaskListener.
package com.bramelio.plugin.core.task;

public interface TaskListener {
    void showProgress(String msg);
}
