/*
 * Maps view names to the ints of the generated R.id class, so other code can refer to a view
 * through one class. Each field holds the same int as the R.id field of the same name. A name kept
 * here must also exist as an id in the resources, or the class will not compile.
 */
package com.caltador.document.signature;

/**
 * View ids looked up by the screens, as constants of the generated R.id.
 */
public final class ViewIds {
    public static final int top_bar = R.id.top_bar;
    public static final int iv_doc = R.id.iv_doc;
    public static final int fl_doc = R.id.fl_doc;
    public static final int doc_sticker_view = R.id.doc_sticker_view;
    public static final int fl_banner = R.id.fl_banner;
    public static final int ib_doc_tab1 = R.id.ib_doc_tab1;
    public static final int ib_doc_tab2 = R.id.ib_doc_tab2;
    public static final int ib_doc_tab3 = R.id.ib_doc_tab3;
    public static final int ib_doc_tab4 = R.id.ib_doc_tab4;
    public static final int recycler_tab1 = R.id.recycler_tab1;
    public static final int ib_text_sign_ok = R.id.ib_text_sign_ok;
    public static final int et_text_sign = R.id.et_text_sign;
    public static final int ll_text_sign = R.id.ll_text_sign;
    public static final int ib_date_ok = R.id.ib_date_ok;
    public static final int tv_date = R.id.tv_date;
    public static final int ll_date = R.id.ll_date;
    public static final int vp_text_sign = R.id.vp_text_sign;
    public static final int tab_text_sign = R.id.tab_text_sign;
    public static final int vp_date = R.id.vp_date;
    public static final int tab_date = R.id.tab_date;
    /**
     * topBar is its own id, separate from top_bar above, because each distinct name in R.id gets
     * its own entry.
     */
    public static final int topBar = R.id.topBar;
    public static final int continueVip = R.id.continueVip;
    public static final int vipState = R.id.vipState;
    public static final int vipType = R.id.vipType;
    public static final int vipAvailableDays = R.id.vipAvailableDays;
    public static final int limitDayLayout = R.id.limitDayLayout;
    public static final int changePassword = R.id.changePassword;
    public static final int logout = R.id.logout;
    public static final int delAccount = R.id.delAccount;
    public static final int username = R.id.username;
    public static final int nick = R.id.nick;
    public static final int ivLogo = R.id.ivLogo;
    public static final int tvAppVersion = R.id.tvAppVersion;
    public static final int tvCustomerService = R.id.tvCustomerService;
    public static final int tvServiceDes = R.id.tvServiceDes;
    public static final int tvSubmit = R.id.tvSubmit;
}
