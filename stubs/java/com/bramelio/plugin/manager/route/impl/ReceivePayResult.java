// Stand-in for the payment plugin's result callback com.bramelio.plugin.manager.route.impl.ReceivePayResult.
package com.bramelio.plugin.manager.route.impl;

import com.bramelio.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
    void onBramelioTransResult(ResponseParams resp);
}
