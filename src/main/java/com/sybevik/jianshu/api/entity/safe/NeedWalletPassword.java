/*
 * Response data with a single flag saying whether a wallet password is needed.
 */
package com.sybevik.jianshu.api.entity.safe;

import com.sybevik.jianshu.api.entity.BaseResponData;

public class NeedWalletPassword extends BaseResponData {

    public boolean need_wallet_password;
}
