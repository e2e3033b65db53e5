/*
 * Fixes the generic popup mapper to MediaSharePopup, lets the superclass fill the shared popup
 * fields, then adds the rate field.
 */
package se.ixdelio.api.config;

import com.google.a.j;
import com.google.a.l;
import com.google.a.o;

import java.lang.reflect.Type;

import se.ixdelio.c.a.MediaSharePopup;
import se.ixdelio.h.a_2;

public final class ApiShareMediaPopupMapper extends ApiSharePopupMapper<MediaSharePopup> {

    public ApiShareMediaPopupMapper() {
        super(MediaSharePopup.class);
    }

    @Override
    public MediaSharePopup deserialize(l json, Type type, j context) {
        MediaSharePopup popup = super.deserialize(json, type, context);
        // The superclass returns non-null only for o input, so this check also keeps the cast
        // below from failing.
        if (popup != null) {
            popup.rate = a_2.f((o) json, "rate");
        }
        return popup;
    }
}
