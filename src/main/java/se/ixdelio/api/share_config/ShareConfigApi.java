package se.ixdelio.api.share_config;

import i.c.c.o_2;

import k.a.f;

import p.b0.a;
import p.b0.l_2;

import se.ixdelio.model.share.ShareConfig;

public interface ShareConfigApi {

    @l_2("/config/1")
    f<ShareConfig> shareConfig(@a o_2 content);

}
