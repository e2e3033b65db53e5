package se.ixdelio.api.share_config;

import i.c.c.j_2;
import i.c.c.k_2;
import i.c.c.l_2;
import i.c.c.o_2;

import java.lang.reflect.Type;

import se.ixdelio.model.share.ShareMenuButtonConfig;
import se.ixdelio.util.JsonHelper;

public final class ApiMenuShareButtonMapper implements k_2<ShareMenuButtonConfig> {

    @Override
    public ShareMenuButtonConfig deserialize(l_2 element, Type type, j_2 context) {
        if (!(element instanceof o_2)) return null;
        ShareMenuButtonConfig result = new ShareMenuButtonConfig();
        o_2 json = (o_2) element;
        result.shareText = JsonHelper.getString(json, "shareText");
        return result;
    }

}
