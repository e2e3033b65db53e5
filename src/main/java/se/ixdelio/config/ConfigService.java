package se.ixdelio.config;

import i.c.c.j_2;
import i.c.c.k_2;
import i.c.c.l_2;
import i.c.c.o_2;

import java.lang.reflect.Type;

import k.a.f;

import p.u;
import p.z.a.h_2;

import se.ixdelio.store.config.ConfigResult;
import se.ixdelio.store.config.ConfigSource;
import se.ixdelio.util.JsonHelper;
import se.ixdelio.viewmodel.JsonSerializable;

/**
 * Fetches the remote config from the given root URL; failures are returned as a failed stream, not
 * thrown.
 */
public final class ConfigService implements ConfigSource {
    private final JsonSerializable request;

    public ConfigService(JsonSerializable request) {
        this.request = request;
    }

    @Override
    public f<ConfigResult> fetchConfig(String rootUrl) {
        // Any error while building the client, including a bad rootUrl, is turned into a failed
        // result by the catch.
        try {
            u.b builder = new u.b();
            builder.a(h_2.a(k.a.t.a.a()));
            i.c.c.g_2 gsonBuilder = new i.c.c.g_2();
            gsonBuilder.a(ConfigResult.class, new ConfigDeserializer());
            builder.a(p.a0.a.a.a(gsonBuilder.a()));
            builder.a(rootUrl);
            ConfigApi2 api = builder.a().a(ConfigApi2.class);
            // With no request object, an empty body is sent instead of null.
            return api.fetchConfig(request != null ? request.toJson() : new o_2()).a(k.a.m.b.a.a());
        } catch (Exception e) {
            return f.b(e);
        }
    }

    /**
     * Builds a result from downloadUrl, version and size; other fields in the response are
     * ignored.
     */
    private final class ConfigDeserializer implements k_2<ConfigResult> {
        @Override
        public ConfigResult deserialize(l_2 json, Type typeOfT, j_2 context) {
            // Throws ClassCastException if the response body is not of this type.
            o_2 o = (o_2) json;
            ConfigResult result = new ConfigResult();
            result.setDownloadUrl(JsonHelper.getString(o, "downloadUrl"));
            result.setVersion(JsonHelper.getString(o, "version"));
            result.setSize(JsonHelper.getLong(o, "size"));
            return result;
        }
    }

    private interface ConfigApi2 {
        @p.b0.l_2("/config/1")
        f<ConfigResult> fetchConfig(@p.b0.a o_2 request);
    }
}
