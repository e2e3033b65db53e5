/*
 * Client side of the token calls. Each method sends a type 1 message named after the call with a
 * new sequence id, writes its args struct, then reads the reply from input and returns the success
 * value. A type 3 reply is read into an o.a.b.c and thrown. A reply id that differs from
 * sequenceId raises code 4, and a reply without a result raises code 5. All calls share sequenceId
 * and both protocol objects, so one call must finish reading its reply before the next is sent.
 */
package discovery.rpc;

import java.util.Map;

/**
 * Auth service client.
 */
public class ServiceRpcClient implements o.a.b.l_2, TokenService {

  /**
   * sequenceId is increased before each send, so the first call uses 1; a reply is accepted only
   * when its id equals the current value.
   */
  protected int sequenceId;
  protected o.a.b.n.i_2 input;
  protected o.a.b.n.i_2 output;

  /**
   * in and out may be one object, as ClientFactory passes the same protocol for both.
   */
  public ServiceRpcClient(o.a.b.n.i_2 in, o.a.b.n.i_2 out) {
    this.input = in;
    this.output = out;
  }

  @Override
  public AuthResult checkToken(AuthToken token, String sid, String deviceId, int ts) {
    try {
      output.a(new o.a.b.n.h_2("checkToken", (byte) 1, ++sequenceId));
      new CheckTokenArgs(token, sid, deviceId, ts).write(output);
      output.z();
      output.a().b();

      o.a.b.n.h_2 msg = input.o();
      // message type 3 is an exception reply
      if (msg.b == 3) {
        // The exception is read from input and p() is called before throwing, so the reply is
        // fully consumed and the next call starts clean.
        o.a.b.c x = o.a.b.c.b(input);
        input.p();
        throw x;
      }
      // This check runs after the exception check. An exception reply is thrown even if its id
      // does not match, while a normal reply with id 3 when sequenceId is 4 is rejected.
      if (msg.c != sequenceId) {
        throw new o.a.b.c(4, "checkToken failed: out of sequence response");
      }
      CheckTokenResult res = new CheckTokenResult();
      res.read(input);
      input.p();
      AuthResult result = res.success;
      // A null success means the reply held no result field, which is reported below with code 5.
      if (result != null) {
        return result;
      }

      throw new o.a.b.c(5, "checkToken failed: unknown result");
    } catch (Throwable err) {
      throw rethrow(err);
    }
  }

  @Override
  public AuthToken getTokenForInternalRoute(Service payload) {
    try {
      output.a(new o.a.b.n.h_2("getTokenForInternalRoute", (byte) 1, ++sequenceId));
      new GetTokenForInternalRouteArgs(payload).write(output);
      output.z();
      output.a().b();

      o.a.b.n.h_2 msg = input.o();
      if (msg.b == 3) {
        o.a.b.c x = o.a.b.c.b(input);
        input.p();
        throw x;
      }
      if (msg.c != sequenceId) {
        throw new o.a.b.c(4, "getTokenForInternalRoute failed: out of sequence "
                + "response");
      }
      GetTokenForInternalRouteResult res = new GetTokenForInternalRouteResult();
      res.read(input);
      input.p();
      AuthToken result = res.success;
      if (result != null) {
        return result;
      }

      throw new o.a.b.c(5, "getTokenForInternalRoute failed: unknown result");
    } catch (Throwable err) {
      throw rethrow(err);
    }
  }

  @Override
  public AuthToken getToken(Service payload, Device requester, boolean local) {
    try {
      output.a(new o.a.b.n.h_2("getToken", (byte) 1, ++sequenceId));
      new GetTokenArgs(payload, requester, local).write(output);
      output.z();
      output.a().b();

      o.a.b.n.h_2 msg = input.o();
      if (msg.b == 3) {
        o.a.b.c x = o.a.b.c.b(input);
        input.p();
        throw x;
      }
      if (msg.c != sequenceId) {
        throw new o.a.b.c(4, "getToken failed: out of sequence response");
      }
      GetTokenResult res = new GetTokenResult();
      res.read(input);
      input.p();
      AuthToken result = res.success;
      if (result != null) {
        return result;
      }

      throw new o.a.b.c(5, "getToken failed: unknown result");
    } catch (Throwable err) {
      throw rethrow(err);
    }
  }

  @Override
  public boolean revokeToken(String deviceId) {
    try {
      output.a(new o.a.b.n.h_2("revokeToken", (byte) 1, ++sequenceId));
      new RevokeTokenArgs(deviceId).write(output);
      output.z();
      output.a().b();

      o.a.b.n.h_2 msg = input.o();
      if (msg.b == 3) {
        o.a.b.c x = o.a.b.c.b(input);
        input.p();
        throw x;
      }
      if (msg.c != sequenceId) {
        throw new o.a.b.c(4, "revokeToken failed: out of sequence response");
      }
      RevokeTokenResult res = new RevokeTokenResult();
      res.read(input);
      input.p();
      // The result is a primitive boolean, so the set flag, not a null check, shows whether the
      // reply held a value; false is a valid answer.
      if (res.successIsSet[0]) {
        return res.success;
      }

      throw new o.a.b.c(5, "revokeToken failed: unknown result");
    } catch (Throwable err) {
      throw rethrow(err);
    }
  }

  @Override
  public Map<String, Integer> getCurrentAuths() {
    try {
      output.a(new o.a.b.n.h_2("getCurrentAuths", (byte) 1, ++sequenceId));
      new GetCurrentAuthsArgs().write(output);
      output.z();
      output.a().b();

      o.a.b.n.h_2 msg = input.o();
      if (msg.b == 3) {
        o.a.b.c x = o.a.b.c.b(input);
        input.p();
        throw x;
      }
      if (msg.c != sequenceId) {
        throw new o.a.b.c(4, "getCurrentAuths failed: out of sequence response");
      }
      GetCurrentAuthsResult res = new GetCurrentAuthsResult();
      res.read(input);
      input.p();
      Map<String, Integer> result = res.success;
      if (result != null) {
        return result;
      }

      throw new o.a.b.c(5, "getCurrentAuths failed: unknown result");
    } catch (Throwable err) {
      throw rethrow(err);
    }
  }

  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable err) throws T {
    // The cast to T is unchecked and erased, so err is thrown unchanged. The RuntimeException
    // return type only lets callers write throw rethrow(err), which lets checked exceptions escape
    // methods that declare none.
    throw (T) err;
  }

  /**
   * Client factory.
   */
  public static class ClientFactory implements o.a.b.m_2<ServiceRpcClient> {

    @Override
    public ServiceRpcClient a(o.a.b.n.i_2 inout) {
      // Requests and replies both go through the one protocol object.
      return new ServiceRpcClient(inout, inout);
    }

  }
}
