package se.ixdelio.api.share_config;

import i.c.c.j_2;
import i.c.c.k_2;
import i.c.c.l_2;
import i.c.c.o_2;

import java.lang.reflect.Type;

import se.ixdelio.model.share.ShareConfig;
import se.ixdelio.model.share.ShareMediaPopupConfig;
import se.ixdelio.model.share.ShareMenuButtonConfig;
import se.ixdelio.model.share.ShareModalPopupConfig;
import se.ixdelio.model.share.SharePopupConfig;

public final class ApiShareConfigMapper implements k_2<ShareConfig> {

    static final String KEY_MENU_SHARE_BUTTON = "menuShareButton";
    static final String KEY_MODAL_SHARE_POPUP = "modalSharePopup";
    static final String KEY_ON_LAUNCH_SHARE_POPUP = "onLaunchSharePopup";
    static final String KEY_ON_RETURN_FOCUS_SHARE_POPUP = "onReturnFocusSharePopup";
    static final String KEY_MOVIE_SHARE_POPUP = "movieSharePopup";
    static final String KEY_TV_SHARE_POPUP = "tvSharePopup";

    @Override
    public ShareConfig deserialize(l_2 element, Type type, j_2 context) {
        ShareConfig result = new ShareConfig();
        o_2 json = (o_2) element;
        result.menuShareButton = context.a(json.a(KEY_MENU_SHARE_BUTTON), ShareMenuButtonConfig.class);
        result.modalSharePopup = context.a(json.a(KEY_MODAL_SHARE_POPUP), ShareModalPopupConfig.class);
        result.onLaunchSharePopup = context.a(json.a(KEY_ON_LAUNCH_SHARE_POPUP), SharePopupConfig.class);
        result.onReturnFocusSharePopup = context.a(json.a(KEY_ON_RETURN_FOCUS_SHARE_POPUP), SharePopupConfig.class);
        result.movieSharePopup = context.a(json.a(KEY_MOVIE_SHARE_POPUP), ShareMediaPopupConfig.class);
        result.tvSharePopup = context.a(json.a(KEY_TV_SHARE_POPUP), ShareMediaPopupConfig.class);
        return result;
    }

}
