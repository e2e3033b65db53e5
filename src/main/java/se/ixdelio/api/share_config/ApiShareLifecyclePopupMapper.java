package se.ixdelio.api.share_config;

import i.c.c.j_2;
import i.c.c.l_2;

import java.lang.reflect.Type;

import se.ixdelio.model.share.ShareLifecyclePopupConfig;

public final class ApiShareLifecyclePopupMapper extends ApiSharePopupMapper<ShareLifecyclePopupConfig> {

    public ApiShareLifecyclePopupMapper() {
        super(ShareLifecyclePopupConfig.class);
    }

    @Override
    public ShareLifecyclePopupConfig deserialize(l_2 element, Type type, j_2 context) {
        return super.deserialize(element, type, context);
    }
}
