/*
 * Contract for objects that can render themselves as a Gson JsonObject.
 */
package se.ixdelio.viewmodel;

import com.google.gson.JsonObject;

public interface JsonSerializable {

    JsonObject toJson();
}
