package se.ixdelio.api.share_config;

import i.c.c.j_2;
import i.c.c.l_2;
import i.c.c.o_2;

import java.lang.reflect.Type;

import se.ixdelio.model.share.ShareMediaPopupConfig;
import se.ixdelio.util.JsonHelper;

public final class ApiShareMediaPopupMapper extends ApiSharePopupMapper<ShareMediaPopupConfig> {

    public ApiShareMediaPopupMapper() {
        super(ShareMediaPopupConfig.class);
    }

    @Override
    public ShareMediaPopupConfig deserialize(l_2 element, Type type, j_2 context) {
        ShareMediaPopupConfig result = super.deserialize(element, type, context);
        if (result != null)
            result.rate = JsonHelper.getBoolean((o_2) element, "rate");
        return result;
    }

}
