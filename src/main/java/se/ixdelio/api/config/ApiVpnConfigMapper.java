/*
 * Deserializes VpnConfig from a JSON object. The provider list, alert and notice are delegated to
 * the Gson context by type, and three boolean switches are read through JsonHelper.
 */
package se.ixdelio.api.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import se.ixdelio.utils.JsonHelper;
import se.ixdelio.remoteconfig.VpnAlertConfig;
import se.ixdelio.remoteconfig.VpnConfig;
import se.ixdelio.remoteconfig.VpnNoticeConfig;

public final class ApiVpnConfigMapper implements JsonDeserializer<VpnConfig> {

  static final String KEY_PROVIDERS = "vpnProviders";
  static final String KEY_CHECK_VPN_CONNECTION = "checkVpnConnection";
  static final String KEY_SHOW_CHECK_VPN_CONNECTION_OPTION = "showCheckVpnConnectionOption";
  static final String KEY_ALERT = "vpnAlert";
  static final String KEY_NOTICE = "vpnNotice";
  static final String KEY_VPN_OPEN_BROWSER = "vpnOpenBrowser";

  @Override
  public VpnConfig deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
    JsonObject jsonObject = (JsonObject) json;
    VpnConfig config = new VpnConfig();
    config.providers = context.deserialize(jsonObject.get(KEY_PROVIDERS), String[].class);
    // This flag uses the two-argument getter, while the other two booleans pass false as a third
    // argument. The result for an absent key therefore rests on JsonHelper's own default.
    config.showCheckVpnConnectionOption = JsonHelper.getBoolean(jsonObject, KEY_SHOW_CHECK_VPN_CONNECTION_OPTION);
    config.checkVpnConnection = JsonHelper.getBoolean(jsonObject, KEY_CHECK_VPN_CONNECTION, false);
    // The alert goes through the registered VpnAlertConfig deserializer. With ApiVpnAlertMapper, a
    // missing "texts" member leaves alert null.
    config.alert = context.deserialize(jsonObject.get(KEY_ALERT), VpnAlertConfig.class);
    config.notice = context.deserialize(jsonObject.get(KEY_NOTICE), VpnNoticeConfig.class);
    config.vpnOpenBrowser = JsonHelper.getBoolean(jsonObject, KEY_VPN_OPEN_BROWSER, false);
    return config;
  }

}
