package app.transport;

/**
 * Protocol exception that also carries a header byte.
 */
public class HeaderFormatException extends o.a.b.n.j_2 {
  /**
   * The first byte seen, kept so handlers can inspect it.
   */
  public byte headerByte;

  public HeaderFormatException(byte firstByte, int type, String message) {
    super(type, message);

    headerByte = firstByte;
  }
}
