// Stand-in for Registrate's DataGenContext: the entry a data generator works on.
package com.tterrag.registrate.providers;

public record DataGenContext<R, E extends R>(String getName, E get) {}
