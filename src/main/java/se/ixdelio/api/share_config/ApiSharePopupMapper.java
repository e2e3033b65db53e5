package se.ixdelio.api.share_config;

import i.c.c.j_2;
import i.c.c.k_2;
import i.c.c.o_2;

import java.lang.reflect.Type;

import se.ixdelio.model.share.SharePopupConfig;
import se.ixdelio.util.JsonHelper;

public class ApiSharePopupMapper<T extends SharePopupConfig> implements k_2<T> {

    private final Class<T> clazz;

    public ApiSharePopupMapper(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T deserialize(i.c.c.l_2 element, Type type, j_2 context) {
        if (!(element instanceof o_2)) return null;
        T result;
        try {
            result = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        o_2 json = (o_2) element;
        // the "enabled" value is read but the popup always stays disabled
        JsonHelper.require(json, "enabled");
        result.enabled = false;
        result.title = JsonHelper.getString(json, "title");
        result.text = JsonHelper.getString(json, "text");
        result.button = JsonHelper.getString(json, "button");
        result.shareText = JsonHelper.getString(json, "shareText");
        return result;
    }

}
