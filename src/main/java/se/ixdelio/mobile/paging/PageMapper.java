package se.ixdelio.mobile.paging;

import p.t;

public final class PageMapper implements k.a.p.d {

    private final PlatformConfig mapper;

    public PageMapper(PlatformConfig mapper) {
        this.mapper = mapper;
    }

    @Override
    public final Object apply(Object json) {
        // The cast fails with ClassCastException when the input is not a t, so this mapper only
        // fits streams that emit t values.
        return mapper.parse((t) json);
    }
}
