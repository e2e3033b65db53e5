package app.transport;

/**
 * Callback that handles a transport connection.
 */
public interface ConnectionHandler {
  /**
   * Handles the connection.
   * @param connection - the connection
   */
  void handle(o.a.b.p.e connection);
}
