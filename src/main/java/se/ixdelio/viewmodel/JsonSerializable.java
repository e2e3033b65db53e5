package se.ixdelio.viewmodel;

import i.c.c.o_2;

/**
 * Implementations return their JSON representation.
 */
public interface JsonSerializable {

    o_2 toJson();
}
