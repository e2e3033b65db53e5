package se.ixdelio.mobile.paging;

import retrofit2.Response;

public final class PageMapper implements io.reactivex.functions.Function {

    private final PlatformConfig api;

    public PageMapper(PlatformConfig api) {
        this.api = api;
    }

    @Override
    public final Object apply(Object response) {
        // The cast fails with ClassCastException when the input is not a Response, so this mapper
        // only fits streams that emit Response values.
        return api.parse((Response) response);
    }
}
