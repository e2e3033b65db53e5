/*
 * Token operations that ServiceRpcClient implements: checking, issuing and revoking tokens, and
 * listing current auths. The methods declare different checked exceptions; revokeToken and
 * getCurrentAuths declare none.
 */
package discovery.rpc;

import java.util.Map;
import app.core.errors.ServiceException;
import app.transport.WrappedTransportException;

/**
 * Auth service interface.
 */
public interface TokenService {

  AuthResult checkToken(AuthToken token, String sid, String deviceId, int ts)
      throws ServiceException, WrappedTransportException;

  AuthToken getTokenForInternalRoute(Service payload) throws o.a.b.h_2;

  AuthToken getToken(Service payload, Device requester, boolean local)
      throws o.a.b.h_2;

  boolean revokeToken(String deviceId);

  Map<String, Integer> getCurrentAuths();
}
