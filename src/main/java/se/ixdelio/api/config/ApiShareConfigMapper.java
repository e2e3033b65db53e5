/*
 * Builds a ShareConfig from a JSON object value: the two share texts and sharePoster are read
 * through a_2 helpers, while the two popup entries are passed to context.a with
 * MediaSharePopup.class instead of being read here.
 */
package se.ixdelio.api.config;

import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.o;

import java.lang.reflect.Type;

import se.ixdelio.c.a.MediaSharePopup;
import se.ixdelio.c.a.ShareConfig;
import se.ixdelio.h.a_2;

public final class ApiShareConfigMapper implements k<ShareConfig> {

    @Override
    public ShareConfig deserialize(l json, Type type, j context) {
        if (json instanceof o) {

            ShareConfig shareConfig = new ShareConfig();
            o jsonObject = (o) json;
            shareConfig.movieShareText = a_2.a(jsonObject, "movieShareText");
            shareConfig.tvShareText = a_2.a(jsonObject, "tvShareText");
            shareConfig.sharePoster = a_2.d(jsonObject, "sharePoster");
            // The popup objects go through the context, so the deserializer the context holds for
            // MediaSharePopup decides how they are built.
            shareConfig.movieSharePopup = context.a(jsonObject.b("movieSharePopup"), MediaSharePopup.class);
            shareConfig.tvSharePopup = context.a(jsonObject.b("tvSharePopup"), MediaSharePopup.class);

            return shareConfig;
        }

        // Any value that is not an o gives null rather than an exception.
        return null;
    }


}
