package se.ixdelio.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Api base.
 */
public abstract class PopcornApi {

  public static final String KEY_ACTION_TYPE = "action-type";

  /**
   * App api actions.
   */
  public static final String ACTION_APP = "se.ixdelio.api.action.APP";

  /**
   * Vpn api actions.
   */
  public static final String ACTION_VPN = "se.ixdelio.api.action.VPN";

  /**
   * Unknown action type.
   */
  public static final int TYPE_UNKNOWN = -1;

  /**
   * Start action type.
   */
  public static final int TYPE_START = 1;

  /**
   * Stop action type.
   */
  public static final int TYPE_STOP = 2;

  /**
   * Read action type from intent.
   * @param extras intent extras
   * @return action type
   */
  public static int getActionType(Bundle extras) {
    // A missing key yields TYPE_UNKNOWN instead of getInt's default of 0, so an absent type is
    // never taken for a real action. extras must not be null.
    return extras.containsKey(KEY_ACTION_TYPE) ? extras.getInt(KEY_ACTION_TYPE) : TYPE_UNKNOWN;
  }

  protected static void send(Context context, String action, int type) {
    send(context, action, type, null);
  }

  protected static void send(Context context, String action, int type, Bundle extras) {
    // A flags value of -1 means no flags are set, because only positive values are applied.
    send(context, action, type, extras, -1);
  }

  /**
   * Broadcasts an implicit intent that carries the action type under KEY_ACTION_TYPE. A bundle
   * passed in by the caller is changed in place, and any action-type entry it already holds is
   * overwritten.
   */
  protected static void send(Context context, String action, int type, Bundle extras, int flags) {
    Intent intent = new Intent();
    intent.setAction(action);
    if (extras == null) {
      extras = new Bundle();
    }
    extras.putInt(KEY_ACTION_TYPE, type);
    intent.putExtras(extras);
    // Zero or negative flags leave the intent's flags at their defaults.
    if (flags > 0) {
      intent.setFlags(flags);
    }
    context.sendBroadcast(intent);
  }

}
