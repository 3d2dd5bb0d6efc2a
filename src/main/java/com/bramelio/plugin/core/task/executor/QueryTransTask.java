/*
 * Queries a transaction's result over HTTPS and turns the reply into a TaskMessage. queryTrans
 * posts the first parameter to the configured query URL through requestRawResponse. It unpacks the
 * reply into a map through the pack data manager and fills one shared message object as a timeout,
 * an error or a success. A missing reply and an in-progress status both lead to a recursive
 * re-query. Both count against the same retryCount field, so an instance makes at most two extra
 * queries.
 */
package com.bramelio.plugin.core.task.executor;

import com.bramelio.plugin.conf.ServerConfig;
import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;
import com.bramelio.plugin.core.task.TaskListener;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.core.task.executor.base.TaskExecutor;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.pack.IPPackDataManager;
import com.bramelio.plugin.utils.HttpsUtils;

import java.util.HashMap;

/**
 * 查询交易辅助类 负责调用接口查询交易结果
 */
public final class QueryTransTask implements TaskExecutor {

    private TaskListener listener = null;
    /**
     * One result object for the whole instance; every path and every recursive retry fills and
     * returns this same object.
     */
    private TaskMessage message = null;
    private IPPackDataManager dataManager = null;
    /**
     * Starts at 0 and is only incremented, never reset, so the limit of 2 covers all calls made on
     * this instance.
     */
    private int retryCount;

    public QueryTransTask(TaskListener listener) {
        super();
        this.listener = listener;
        message = new TaskMessage();
        dataManager = IPPackDataManager.getInstance();
    }

    @Override
    public final TaskMessage queryTrans(String... paramsSet) {
        listener.showProgress("查询交易结果...");
        // Only the first parameter is used, as the request body; an empty array throws.
        String paramsStr = paramsSet[0];
        String url = ServerConfig.getQueryTransUrl();
        String respReq = requestRawResponse(url, paramsStr);
        if (respReq == null) {
            if (retryCount < 2) {
                retryCount++;
                // The wait grows with the count: 100 ms before the first retry, 200 ms before the
                // second.
                delay(100 * retryCount);
                queryTrans(paramsSet);
                return message;
            }
            // Reached once the count is 2, which can happen on the first null reply if earlier
            // status re-queries already used it up.
            message.status = BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT;
            message.respCode = BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT.getCode();
            message.errorCode = "PE002";
            message.respMsg = "网络通讯超时";
            return message;
        }
        HashMap map = null;
        map = dataManager.unpackBramelioResp(respReq);
        if (((String) map.get("responseCode")).equals("A002")) {
            String respCode = (String) map.get("responseCode");
            String[] respMsgs = null;
            // The A002 check repeats the outer one, so the fallback pair is used only when
            // responseMsg is absent. A message such as E01#失败 splits into errorCode E01 and
            // respMsg 失败.
            if (respCode.equals("A002") && map.containsKey("responseMsg")) {
                respMsgs = ((String) map.get("responseMsg")).split("#");
            } else {
                respMsgs = new String[] { "A002", "未知错误" };
            }
            message.status = BASIC_STATUS_CODE.HANDLE_ERROR;
            message.respCode = respCode;
            message.errorCode = respMsgs[0];
            message.respMsg = respMsgs[1];
            message.mask = map;
            return message;
        } else {
            HashMap mask = new HashMap();
            mask.putAll(map);
            String transStatus = (String) map.get("transStatus");
            // transStatus A003 or A004 triggers a re-query after 200 ms, within the shared limit
            // of 2. The nested call's result, the latest reply, is what gets returned.
            if (transStatus.equals("A003") || transStatus.equals("A004")) {
                if (retryCount >= 2) {
                    // The in-progress reply is returned as a success, with its transStatus still
                    // present in mask.
                    return buildSuccessMessage(mask);
                }
                delay(200);
                retryCount++;
                return queryTrans(paramsSet);
            }
            return buildSuccessMessage(mask);
        }
    }

    /**
     * Sets success status and the reply's responseCode; errorCode and respMsg keep whatever an
     * earlier call left in the shared message.
     */
    private TaskMessage buildSuccessMessage(HashMap mask) {
        String respCode;
        respCode = (String) mask.get("responseCode");
        message.status = BASIC_STATUS_CODE.HANDLE_SUCCESS;
        message.respCode = respCode;
        message.mask = mask;
        return message;
    }

    /**
     * 原始报文请求
     */
    private static String requestRawResponse(String url, String body) {
        // queryTrans treats a null result from here as the timeout case and retries on it.
        String resp = null;
        // The loop body runs once, for count 0 only. A failed post (null or the failure text)
        // waits 1 s and returns null.
        for (int count = 0; count <= 0; count++) {
            resp = HttpsUtils.post(url, body);
            if (resp == null || resp.equals("中小开发者HTTPS服务通讯失败")) {
                LogUtils.i("重发消息次数:" + (count + 1));
                resp = null;
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                }
                continue;
            } else {
                LogUtils.i("接收到原报文: " + resp);
                break;
            }
        }
        return resp;
    }

    /**
     * An interrupt ends the sleep early and is only logged; the thrown exception has already
     * cleared the thread's interrupt status.
     */
    private static void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            LogUtils.w("延迟时间方法异常");
        }
    }

}
