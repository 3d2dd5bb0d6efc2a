// Stand-in for the payment plugin's pay result com.bramelio.plugin.manager.route.dto.ResponseParams.
package com.bramelio.plugin.manager.route.dto;

public class ResponseParams {
    /** "00" paid, "01" failed, "02" cancelled, "03" unknown. */
    public String respCode;
    public String errorCode;
    public String respMsg;
}
