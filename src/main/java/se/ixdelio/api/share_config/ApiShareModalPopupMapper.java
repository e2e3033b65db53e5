package se.ixdelio.api.share_config;

import i.c.c.j_2;
import i.c.c.l_2;
import i.c.c.o_2;

import java.lang.reflect.Type;

import se.ixdelio.model.share.ShareModalPopupConfig;
import se.ixdelio.util.JsonHelper;

public final class ApiShareModalPopupMapper extends ApiSharePopupMapper<ShareModalPopupConfig> {

    public ApiShareModalPopupMapper() {
        super(ShareModalPopupConfig.class);
    }

    @Override
    public ShareModalPopupConfig deserialize(l_2 element, Type type, j_2 context) {
        ShareModalPopupConfig result = super.deserialize(element, type, context);
        if (result != null) {
            o_2 json = (o_2) element;
            result.sharedDelayMs = JsonHelper.getInt(json, "sharedDelayMs");
            result.nextModalShareIntervalSec = JsonHelper.getInt(json, "nextModalShareIntervalSec");
        }
        return result;
    }

}
