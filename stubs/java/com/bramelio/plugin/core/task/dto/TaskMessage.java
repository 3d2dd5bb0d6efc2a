// Stand-in for the payment plugin's task result com.bramelio.plugin.core.task.dto.TaskMessage.
package com.bramelio.plugin.core.task.dto;

import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;

import java.util.HashMap;

public class TaskMessage {
    public BASIC_STATUS_CODE status;
    public String respCode;
    public String errorCode;
    public String respMsg;
    /** The unpacked reply fields. */
    public HashMap<String, String> mask;
}
