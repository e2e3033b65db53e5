package se.ixdelio.api.config;

import i.c.c.o_2;

import k.a.f;

import p.b0.a;
import p.b0.l_2;

import se.ixdelio.remoteconfig.RemoteConfig;

public interface ConfigApi {

    @l_2("/config/1")
    f<RemoteConfig> config(@a o_2 content);

}
