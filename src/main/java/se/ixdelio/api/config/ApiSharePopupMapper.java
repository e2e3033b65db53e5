/*
 * Deserializes any SharePopup subtype whose class is given to the constructor: it creates an
 * instance by reflection and fills the four common fields, and subclasses call it and add their
 * own.
 */
package se.ixdelio.api.config;

import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.o;

import java.lang.reflect.Type;

import se.ixdelio.c.a.SharePopup;
import se.ixdelio.h.a_2;

public class ApiSharePopupMapper<T extends SharePopup> implements k<T> {

    /**
     * Held because T is erased at runtime and cannot be instantiated directly.
     */
    private final Class<T> clazz;

    public ApiSharePopupMapper(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T deserialize(l json, Type type, j context) {
        if (json instanceof o) {
            T sharePopup;
            try {
                // This needs an accessible no-argument constructor. If it fails, the stack trace
                // is printed and null is returned, the same result as non-object input.
                sharePopup = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            o jsonObject = (o) json;
            sharePopup.enabled = a_2.d(jsonObject, "enabled");
            sharePopup.title = a_2.a(jsonObject, "title");
            sharePopup.text = a_2.a(jsonObject, "text");
            sharePopup.button = a_2.a(jsonObject, "button");

            return sharePopup;
        }

        return null;
    }

}
