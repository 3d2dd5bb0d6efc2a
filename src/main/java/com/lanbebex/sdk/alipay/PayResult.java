package com.lanbebex.sdk.alipay;

import java.util.Map;

/**
 * The result map of PayTask.payV2, split into its three keys: resultStatus ("9000" paid,
 * "8000" pending, "6001" cancelled, others failed), result (the signed reply) and memo.
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
