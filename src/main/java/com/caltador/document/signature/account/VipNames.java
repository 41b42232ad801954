package com.caltador.document.signature.account;

import com.caltador.document.signature.loginAndVip.model.VipGoodsModel;

/**
 * Plan names and the codes the server keeps for them; "0" is the lasting plan.
 */
public class VipNames {

    /**
     * YEAR_VIP gives "1" and MONTH_VIP "2". Any other name, null included, gives "0".
     */
    public static String vipCode(String vipName) {
        if (VipGoodsModel.YEAR_VIP.equals(vipName)) {
            return "1";
        } else if (VipGoodsModel.MONTH_VIP.equals(vipName)) {
            return "2";
        }
        return "0";
    }

    /**
     * The inverse of vipCode. Unknown codes, null included, give FOREVER_VIP.
     */
    public static String vipName(String vipCode) {
        if ("1".equals(vipCode)) {
            return VipGoodsModel.YEAR_VIP;
        } else if ("2".equals(vipCode)) {
            return VipGoodsModel.MONTH_VIP;
        }
        return VipGoodsModel.FOREVER_VIP;
    }
}
