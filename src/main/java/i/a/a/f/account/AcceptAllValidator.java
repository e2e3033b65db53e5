/*
 * TokenValidator whose isAllowed returns true for every input, including null.
 */
package i.a.a.f.account;

public class AcceptAllValidator implements TokenValidator {
    @Override
    public boolean isAllowed(String tag) {
        return true;
    }
}
