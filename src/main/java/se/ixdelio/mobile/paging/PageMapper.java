package se.ixdelio.mobile.paging;

import retrofit2.Response;

public final class PageMapper implements io.reactivex.functions.Function {

    private final PlatformConfig mapper;

    public PageMapper(PlatformConfig mapper) {
        this.mapper = mapper;
    }

    @Override
    public final Object apply(Object json) {
        // The cast fails with ClassCastException when the input is not a t, so this mapper only
        // fits streams that emit t values.
        return mapper.parse((Response) json);
    }
}
